package com.taldania.finance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.finance.model.UserInfo;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @After
    public void tearDown() {
        UserContext.logout();
    }

    /** A page gets the login pair (when it has no token) and the fields every request carries. */
    @Test
    public void pageUrlGetsTheCommonFields() {
        DefaultSettings.deviceId = "dev1";
        DefaultSettings.ver = "2.1";
        String plain = UrlUtils.appendCommonParams("http://h/p?x=1");
        assertTrue(plain, plain.startsWith("http://h/p?x=1&channel=" + DefaultSettings.channelId
                + "&appVersion=2.1&mjbName=" + DefaultSettings.mjbname + "&deviceType=android&deviceId=dev1&timestamp="));

        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.token = "t1";
        UserContext.saveUser(user);
        assertTrue(UrlUtils.appendCommonParams("http://h/p").startsWith("http://h/p?token=t1&fromUserId=a1&channel="));
        assertTrue(UrlUtils.appendCommonParams("http://h/p?token=x").startsWith("http://h/p?token=x&channel="));

        assertEquals("http://h/p?x=1", UrlUtils.appendCommonParams("http://h/p?hsinaif=third&x=1"));
    }
}
