package cn.tongdun.android.shell;

import android.content.Context;

/**
 * Stand-in for the device-fingerprint SDK (cn.tongdun), which is not rebuilt here: no device is
 * fingerprinted, so the black box sent with logins and registrations is empty.
 */
public class FMAgent {
    public static String onEvent(Context context) {
        return "";
    }
}
