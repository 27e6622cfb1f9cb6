package com.taldania.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The account jobs as a person does them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private final AccountSteps user = new AccountSteps();

    @After
    public void stop() {
        user.stop();
    }

    @Test
    public void registerWithImageAndSmsCode() {
        user.register("13800000001", "secret1");
        user.started(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
        assertEquals("13800000001", UserContext.getUser().getMobile());
    }

    @Test
    public void logInWithPassword() {
        user.registered("13800000002", "secret2");
        UserContext.logout();
        user.loginWithPassword("13800000002", "secret2");
        user.started(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
    }

    @Test
    public void logInWithSmsCode() {
        user.registered("13800000003", "secret3");
        UserContext.logout();
        LoginActivity screen = user.open(LoginActivity.class, null);
        AccountSteps.tap(screen, R.id.tv_login_type_mobile_code);
        assertFalse(screen.findViewById(R.id.et_login_password).isShown()); // the password tab's row is hidden
        assertFalse(screen.findViewById(R.id.tv_login_forget_pass).isShown());
        AccountSteps.type(screen, R.id.et_login_for_mobile, "13800000003");
        AccountSteps.tap(screen, R.id.tv_login_get_code);
        AccountSteps.type(screen, R.id.et_login_code, user.smsFor("13800000003"));
        AccountSteps.tap(screen, R.id.tv_login_btn);
        user.started(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        user.registered("13800000004", "secret4");
        UserContext.logout();
        LoginActivity login = user.open(LoginActivity.class, null);
        assertFalse(login.findViewById(R.id.et_login_code).isShown()); // the SMS tab's row is hidden
        AccountSteps.tap(login, R.id.tv_login_forget_pass);
        SecurityActivity reset = user.follow(SecurityActivity.class);
        assertFalse(reset.findViewById(R.id.et_reset_fragment_idcard_number).isShown()); // until a reply asks for it
        AccountSteps.type(reset, R.id.et_reset_fragment_mobile, "13800000004");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_get_code);
        AccountSteps.type(reset, R.id.et_reset_fragment_code, user.smsFor("13800000004"));
        AccountSteps.type(reset, R.id.et_reset_fragment_password, "newpass4");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_btn);
        user.toasted(reset.getString(R.string.reset_pwd_find_success));
        LoginActivity again = user.follow(LoginActivity.class);
        assertEquals("13800000004", AccountSteps.text(again, R.id.et_login_mobile));
        AccountSteps.type(again, R.id.et_login_password, "newpass4");
        AccountSteps.tap(again, R.id.tv_login_btn);
        user.started(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
    }

    @Test
    public void resetForANumberWithoutIdAfterCodeForOneWithId() throws Exception {
        user.app.server.registered("13800000009", "secret9");
        user.app.server.applied("13800000009");
        user.app.server.registered("13800000010", "secret10");
        SecurityActivity reset = user.security(4, null);
        AccountSteps.type(reset, R.id.et_reset_fragment_mobile, "13800000009");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_get_code);
        user.smsFor("13800000009");
        assertTrue(reset.findViewById(R.id.et_reset_fragment_idcard_number).isShown()); // this account has an ID number
        TextView getCode = (TextView) reset.findViewById(R.id.tv_reset_fragment_get_code);
        assertTrue(user.app.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return getCode.isEnabled(); // the countdown is over
        }));
        AccountSteps.type(reset, R.id.et_reset_fragment_mobile, "13800000010");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_get_code);
        AccountSteps.type(reset, R.id.et_reset_fragment_code, user.smsFor("13800000010"));
        assertFalse(reset.findViewById(R.id.et_reset_fragment_idcard_number).isShown()); // this one has none
        AccountSteps.type(reset, R.id.et_reset_fragment_password, "newpass10");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_btn);
        user.toasted(reset.getString(R.string.reset_pwd_find_success));
    }

    @Test
    public void changeLoginPasswordThenLogInWithIt() {
        user.registered("13800000005", "secret5");
        SecurityActivity safe = user.security(6, null);
        AccountSteps.tap(safe, R.id.iev_safe_fragment_change_login_pass);
        SecurityActivity change = user.follow(SecurityActivity.class);
        AccountSteps.tap(change, R.id.tv_reset_fragment_get_code);
        AccountSteps.type(change, R.id.et_reset_fragment_code, user.smsFor("13800000005"));
        AccountSteps.type(change, R.id.et_reset_fragment_password, "newpass5");
        AccountSteps.tap(change, R.id.tv_reset_fragment_btn);
        user.toasted(change.getString(R.string.reset_pwd_success));
        assertFalse(UserContext.isLoggedIn());
        LoginActivity login = user.follow(LoginActivity.class);
        AccountSteps.type(login, R.id.et_login_password, "newpass5");
        AccountSteps.tap(login, R.id.tv_login_btn);
        user.started(MainActivity.class);
        assertTrue(UserContext.isLoggedIn());
    }

    @Test
    public void setThenChangeWithdrawalPassword() {
        user.registered("13800000006", "secret6");
        SecurityActivity set = user.security(21, null);
        AccountSteps.type(set, R.id.et_drawings_password_fragment_password, "123456");
        AccountSteps.type(set, R.id.et_drawings_password_fragment_affirm_password, "123456");
        AccountSteps.type(set, R.id.et_drawings_password_fragment_idcard_number, "110101199001011234");
        AccountSteps.tap(set, R.id.tv_drawings_password_fragment_save);
        user.toasted(set.getString(R.string.drawings_password_fragment_set_success));
        assertTrue(set.isFinishing());

        SecurityActivity safe = user.security(6, null);
        AccountSteps.tap(safe, R.id.iev_safe_fragment_change_use_pass);
        SecurityActivity change = user.follow(SecurityActivity.class);
        AccountSteps.tap(change, R.id.tv_set_cash_pass_modify_get_code);
        AccountSteps.type(change, R.id.tv_set_cash_pass_modify_sms_code, user.smsFor("13800000006"));
        AccountSteps.type(change, R.id.et_set_cash_pass_new_quondam, "654321");
        AccountSteps.type(change, R.id.set_cash_pass_id_card, "011234");
        AccountSteps.tap(change, R.id.tv_save);
        user.toasted(change.getString(R.string.set_cash_pass_save_success));
        assertTrue(change.isFinishing());
    }

    @Test
    public void changeMobileThenLogInWithTheNewNumber() {
        user.registered("13800000007", "secret7");
        SecurityActivity safe = user.security(6, null);
        AccountSteps.tap(safe, R.id.iev_safe_fragment_change_mobile);
        SecurityActivity change = user.follow(SecurityActivity.class);
        assertFalse(change.findViewById(R.id.tv_modify_mobile_submit).isShown()); // step 2 is hidden during step 1
        AccountSteps.tap(change, R.id.tv_modify_mobile_get_old_code);
        AccountSteps.type(change, R.id.et_modify_mobile_old_code, user.smsFor("13800000007"));
        AccountSteps.tap(change, R.id.tv_modify_mobile_next);
        assertTrue(user.app.idleUntil(() -> change.findViewById(R.id.ll_modify_mobile_submit).isShown()));
        assertFalse(change.findViewById(R.id.et_modify_mobile_old_code).isShown());
        AccountSteps.type(change, R.id.et_modify_mobile_new_mobile, "13900000007");
        AccountSteps.tap(change, R.id.tv_modify_mobile_get_new_code);
        AccountSteps.type(change, R.id.et_modify_mobile_get_new_code, user.smsFor("13900000007"));
        AccountSteps.tap(change, R.id.tv_modify_mobile_submit);
        user.toasted(change.getString(R.string.modify_mobile_modify_success));
        LoginActivity login = user.follow(LoginActivity.class);
        assertEquals("13900000007", AccountSteps.text(login, R.id.et_login_mobile));
        AccountSteps.type(login, R.id.et_login_password, "secret7");
        AccountSteps.tap(login, R.id.tv_login_btn);
        user.started(MainActivity.class);
        assertEquals("13900000007", UserContext.getUser().getMobile());
    }

    @Test
    public void logOutFromSecuritySettings() throws Exception {
        user.registered("13800000008", "secret8");
        String token = UserContext.token;
        SecurityActivity safe = user.security(6, null);
        AccountSteps.tap(safe, R.id.tv_me_activity_login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(user.app.idleUntil(() -> !UserContext.isLoggedIn() && safe.isFinishing()));
        assertTrue(user.app.idleUntil(() -> user.postAs(token, ApiUrls.USER_INFO).getInt("code") == 1)); // the session ended at the server
    }
}
