package com.taldania.finance.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldania.finance.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserContextTest {

    @Test
    public void loginSurvivesRestartAndLogoutClearsIt() {
        assertFalse(UserContext.isLoggedIn());
        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.mobile = "13800138000";
        user.token = "tok-1";
        UserContext.saveUser(user);

        UserContext.init(); // what BaseApplication does at the next start

        assertTrue(UserContext.isLoggedIn());
        assertEquals("tok-1", UserContext.token);
        assertEquals("a1", UserContext.getUser().getAccountId());

        UserContext.logout();
        UserContext.init();

        assertFalse(UserContext.isLoggedIn());
        assertNull(UserContext.token);
        assertNull(UserContext.getUser());
    }
}
