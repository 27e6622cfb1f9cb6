package com.taldania.finance.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldania.finance.activity.InitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** A request from WeChat launches the app; a message to show has its extInfo toasted. */
    @Test
    public void weChatMessagesLaunchTheAppAndShowTheirExtInfo() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = "来自微信的邀请";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = app;

        activity.onGetMessageFromWXReq(msg);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), launched.getComponent().getClassName());

        activity.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的邀请", ShadowToast.getTextOfLatestToast());
    }
}
