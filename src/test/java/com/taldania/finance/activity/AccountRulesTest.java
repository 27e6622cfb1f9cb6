package com.taldania.finance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.HomeDataParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules the account jobs rest on: refusals with the server's message, input checks, the SMS countdown. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private final AccountSteps user = new AccountSteps();

    @After
    public void stop() {
        user.stop();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        user.registered("13700000001", "secret1");
        UserContext.logout();
        user.loginWithPassword("13700000001", "wrong12");
        user.toasted("手机号或密码错误，还可尝试4次");
        assertFalse(UserContext.isLoggedIn());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        user.registered("13700000002", "secret2");
        UserContext.logout();
        LoginActivity login = user.open(LoginActivity.class, null);
        AccountSteps.tap(login, R.id.tv_login_type_mobile_code);
        AccountSteps.type(login, R.id.et_login_for_mobile, "13700000002");
        AccountSteps.tap(login, R.id.tv_login_get_code);
        String wrong = user.smsFor("13700000002").equals("000000") ? "111111" : "000000";
        AccountSteps.type(login, R.id.et_login_code, wrong);
        AccountSteps.tap(login, R.id.tv_login_btn);
        user.toasted("短信验证码错误或已过期");
        assertFalse(UserContext.isLoggedIn());

        // resetting the password with a wrong code: the screen's own text for 1100001
        SecurityActivity reset = user.security(4, null);
        AccountSteps.type(reset, R.id.et_reset_fragment_mobile, "13700000002");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_get_code);
        wrong = user.smsFor("13700000002").equals("000000") ? "111111" : "000000";
        AccountSteps.type(reset, R.id.et_reset_fragment_code, wrong);
        AccountSteps.type(reset, R.id.et_reset_fragment_password, "newpass2");
        AccountSteps.tap(reset, R.id.tv_reset_fragment_btn);
        user.toasted(reset.getString(R.string.code_1100001));
        assertFalse(reset.isFinishing());
    }

    /** A session the server has let lapse: the screen says so, drops the user and opens the login page. */
    @Test
    public void anExpiredLoginGoesBackToTheLoginPage() {
        user.registered("13700000005", "secret5");
        user.app.server.passDays(8);
        SecurityActivity set = user.security(21, null);
        AccountSteps.type(set, R.id.et_drawings_password_fragment_password, "123456");
        AccountSteps.type(set, R.id.et_drawings_password_fragment_affirm_password, "123456");
        AccountSteps.type(set, R.id.et_drawings_password_fragment_idcard_number, "110101199001011234");
        AccountSteps.tap(set, R.id.tv_drawings_password_fragment_save);
        user.toasted("登录信息已过期，请重新登录");
        assertEquals(5, user.started(LoginActivity.class).getIntExtra("from", 0));
        assertFalse(UserContext.isLoggedIn());
    }

    @Test
    public void emptyOrMalformedMobileIsRefusedBeforeAnyRequest() {
        HomeDataParser.saveAppConfig(null); // the app config as the start keeps it: the bundled data
        LoginActivity login = user.open(LoginActivity.class, null);
        assertTrue(AccountSteps.text(login, R.id.tv_register_agreement).endsWith("《注册协议》《赠险协议》"));
        AccountSteps.tap(login, R.id.tv_login_type_mobile_code);
        AccountSteps.tap(login, R.id.tv_login_get_code);
        assertEquals(login.getString(R.string.register_activity_mobile_error), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(login, R.id.et_login_for_mobile, "1370000");
        AccountSteps.tap(login, R.id.tv_login_get_code);
        assertEquals(login.getString(R.string.register_activity_mobile_error), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(login, R.id.et_login_for_mobile, "13700000003");
        AccountSteps.tap(login, R.id.tv_login_btn);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());

        RegisterActivity register = user.open(RegisterActivity.class, null);
        AccountSteps.tap(register, R.id.tv_register_get_code);
        assertEquals(register.getString(R.string.register_activity_mobile_null_hint), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(register, R.id.et_register_mobile, "23700000003");
        AccountSteps.tap(register, R.id.tv_register_get_code);
        assertEquals(register.getString(R.string.register_activity_mobile_error), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(register, R.id.et_register_mobile, "13700000003");
        AccountSteps.type(register, R.id.et_register_password, "1234567890123");
        AccountSteps.tap(register, R.id.tv_register_register);
        assertEquals("请输入6-12位登录密码", ShadowToast.getTextOfLatestToast());

        // no request went out: no waiting dialog, no code drawn or sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(user.app.server.imageCodeText("23700000003"));
        assertNull(user.app.server.lastSms("1370000"));
    }

    @Test
    public void smsButtonCountsDownAndComesBack() {
        user.registered("13700000004", "secret4");
        UserContext.logout();
        LoginActivity login = user.open(LoginActivity.class, null);
        AccountSteps.tap(login, R.id.tv_login_type_mobile_code);
        AccountSteps.type(login, R.id.et_login_for_mobile, "13700000004");
        AccountSteps.tap(login, R.id.tv_login_get_code);
        user.smsFor("13700000004");
        TextView button = (TextView) login.findViewById(R.id.tv_login_get_code);
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().endsWith("秒后重试"));

        // the login screen opened again goes on with the same countdown
        LoginActivity again = user.open(LoginActivity.class, null);
        TextView resumed = (TextView) again.findViewById(R.id.tv_login_get_code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resumed.isEnabled());
        assertTrue(resumed.getText().toString().endsWith("秒后重试"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(button.isEnabled());
        assertEquals(login.getString(R.string.base_dynamic_code_retry_get), button.getText().toString());
        assertTrue(resumed.isEnabled());
    }
}
