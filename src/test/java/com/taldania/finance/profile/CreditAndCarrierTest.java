package com.taldania.finance.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.taldania.finance.R;
import com.taldania.finance.activity.SecurityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A credit card added (type 11) and the carrier authorised with its SMS code (type 25), as the raise-limit page opens them. */
@RunWith(RobolectricTestRunner.class)
public class CreditAndCarrierTest {

    private ProfileUser user;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void addsCreditCard() {
        SecurityActivity page = open(11);
        ProfileUser.type(page, R.id.et_credit_card, "4380 8800 0000 0000 001");
        ProfileUser.click(page.findViewById(R.id.add_credit_card_button));
        assertTrue(succeeded(page));
    }

    @Test
    public void creditCardNumberIsRequiredAndAtLeastSixteenLong() {
        SecurityActivity page = open(11);
        ProfileUser.click(page.findViewById(R.id.add_credit_card_button));
        assertTrue(user.toasted(ProfileUser.text(R.string.credit_card_warning_hit)));
        ProfileUser.type(page, R.id.et_credit_card, "4380 8800 0000");
        ProfileUser.click(page.findViewById(R.id.add_credit_card_button));
        assertTrue(user.toasted(ProfileUser.text(R.string.credit_card_warning_hit1)));
        assertFalse(page.isFinishing());
    }

    @Test
    public void authorisesCarrierWithSmsCode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        SecurityActivity page = open(25);
        ProfileUser.type(page, R.id.et_operator_password, "246810");
        ProfileUser.click(page.findViewById(R.id.tv_operator_submit));
        assertFalse(page.isFinishing()); // no code yet
        final String before = user.app.server.lastSms(ProfileUser.MOBILE);
        ProfileUser.click(page.findViewById(R.id.tv_operator_get_code));
        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String sms = user.app.server.lastSms(ProfileUser.MOBILE);
                return sms != null && !sms.equals(before);
            }
        }));
        ProfileUser.type(page, R.id.et_operator_code, "12");
        ProfileUser.click(page.findViewById(R.id.tv_operator_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.drawings_my_sms_code_error)));
        ProfileUser.type(page, R.id.et_operator_code, user.app.server.lastSmsCode(ProfileUser.MOBILE));
        ProfileUser.click(page.findViewById(R.id.tv_operator_submit));
        assertTrue(succeeded(page));
    }

    private SecurityActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class)
                .putExtra("FRAGMNET_TYPE", type).putExtra("authstatus", 0).putExtra("limitstatu", 0);
        return Robolectric.buildActivity(SecurityActivity.class, intent).setup().get();
    }

    private boolean succeeded(final SecurityActivity page) {
        return user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent result = shadowOf(page).getResultIntent();
                return page.isFinishing() && result != null && result.getBooleanExtra("isSuccess", false);
            }
        });
    }
}
