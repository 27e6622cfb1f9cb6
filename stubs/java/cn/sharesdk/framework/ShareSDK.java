package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * initSDK does nothing; getPlatform names the platform asked for.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
