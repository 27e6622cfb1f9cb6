/*
 * Handles WeChat callbacks for the app through ShareSDK. A request from WeChat opens the app's
 * launch activity, and a show request toasts the extended info it carries.
 */
package com.taldania.finance.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 收到微信发来的请求时，启动本应用。
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // A null message is ignored. Otherwise the package's own launch intent starts the app.
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    /**
     * 展示微信发来的消息：以 Toast 显示其中的扩展信息。
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Only app-extend payloads are shown. Other media types are silently ignored.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
