package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Stand-in for the share SDK (cn.sharesdk), which is not rebuilt here: no share service is reached.
 * The activity WeChat would call back; with no WeChat SDK nothing delivers a message to it.
 */
public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
