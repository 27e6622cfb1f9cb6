package com.taldania.finance.account;

import static org.junit.Assert.assertEquals;

import com.taldania.finance.BackendCase;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.HomeDataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs (log in, reset and change passwords, withdrawal password, mobile, avatar)
 * through AccountPresenter against the stand-in; registration is the shared signUp.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPresenterTest extends BackendCase {

    private AccountView account;
    private ProfileApi sms;

    @Before
    public void register() throws Exception {
        account = ServiceRegistry.get(AccountView.class);
        sms = ServiceRegistry.get(ProfileApi.class);
        signUp();
    }

    private int login(String mobile, String secret, int type) {
        account.login(mobile, secret, type, "fingerprint");
        DynaCommonResult r = expect(536870913, 536870914);
        if (r.retcode == 200) {
            HomeDataParser.saveUserInfo(r);
        }
        return r.retcode;
    }

    private String smsCode(String mobile, int type) {
        sms.sendPhoneCode(0, mobile, type);
        int ok = type == 8 ? 268435564 : 268435462;
        assertEquals(200, this.<DynaCommonResult>expect(ok, ok + 1).retcode);
        return server.lastSmsCode(mobile);
    }

    @Test
    public void logInWithPassword() {
        UserContext.logout();
        assertEquals(1100002, login(MOBILE, "wrong", 1));
        assertEquals(200, login(MOBILE, PASSWORD, 1));
        assertEquals(MOBILE, UserContext.getUser().mobile);
    }

    @Test
    public void logInWithSmsCodeRefusesWrongAndExpiredCodes() {
        UserContext.logout();
        String code = smsCode(MOBILE, 2);
        assertEquals(1100001, login(MOBILE, code.equals("000000") ? "111111" : "000000", 2));
        server.passDays(1);
        assertEquals(1100001, login(MOBILE, code, 2));
        assertEquals(200, login(MOBILE, smsCode(MOBILE, 2), 2));
    }

    @Test
    public void forgottenAndChangedPasswords() {
        UserContext.logout();
        account.registerUser(MOBILE, "forgot1", smsCode(MOBILE, 3), 0, null);
        assertEquals(200, this.<DynaCommonResult>expect(536870917, 536870918).retcode);
        assertEquals(200, login(MOBILE, "forgot1", 1));

        account.resetPassword(MOBILE, "changed1", smsCode(MOBILE, 4));
        assertEquals(200, this.<DynaCommonResult>expect(536870915, 536870916).retcode);
        assertEquals(1100002, login(MOBILE, "forgot1", 1));
        assertEquals(200, login(MOBILE, "changed1", 1));
    }

    @Test
    public void withdrawalPasswordIsSetThenChangedWithTheIdNumbersEnd() throws Exception {
        submitApplication();
        account.setCashPassword(0, "cash1", "", "000000");
        assertEquals(1100007, this.<DynaCommonResult>expect(536870925, 536870926).retcode);
        account.setCashPassword(0, "cash1", "", "071234");
        assertEquals(200, this.<DynaCommonResult>expect(536870925, 536870926).retcode);
        String code = smsCode(MOBILE, 8);
        account.resetCashPassword("cash2", code, "071234");
        assertEquals(200, this.<DynaCommonResult>expect(536870927, 536870928).retcode);
    }

    @Test
    public void mobileIsChangedWithBothNumbersCodes() {
        String newMobile = "13900001111";
        String oldCode = smsCode(MOBILE, 5);
        account.verifyOldMobile(MOBILE, oldCode);
        assertEquals(200, this.<DynaCommonResult>expect(536870983, 536870984).retcode);
        account.changeMobileNumber(MOBILE, oldCode, newMobile, smsCode(newMobile, 6));
        assertEquals(200, this.<DynaCommonResult>expect(536870919, 536870920).retcode);
        assertEquals(200, login(newMobile, PASSWORD, 1));
    }

    @Test
    public void avatarIsSetAndShownInTheSummary() throws Exception {
        String image = upload("head.jpg");
        account.updateHeadImage(image);
        assertEquals(200, this.<DynaCommonResult>expect(536870923, 536870924).retcode);
        account.loadUserInfo();
        assertEquals(image, data(this.<DynaCommonResult>expect(536870939, 536870940)).getString("headimgid"));
    }

    @Test
    public void expiredLoginIsBroadcastForTheScreensToLogOut() {
        server.passDays(8);
        account.loadUserInfo();
        assertEquals(1000006, this.<DynaCommonResult>expect(536870939, 536870940).retcode);
        expect(1000006);
    }
}
