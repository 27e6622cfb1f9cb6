package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** C6: the payout debit card (type 9): bank looked up, city picked, bound through the SMS the stand-in sends. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    private ProfileUser user;
    private ArchivesActivity page;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
        page = user.openStep(9);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void bindsDebitCardWithSmsCode() {
        ProfileUser.type(page, R.id.bank_binding_fragment_card_number, "6222020000000000001");
        lookUpBank();
        assertEquals("工商银行", bank());
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_picker_city));
        ProfileUser.pickerOk();
        agree();
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));

        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && ShadowDialog.getLatestDialog().findViewById(R.id.et_sms_code) != null;
            }
        }));
        Dialog sms = ShadowDialog.getLatestDialog();
        ((EditText) sms.findViewById(R.id.et_sms_code)).setText(user.app.server.lastSmsCode(ProfileUser.MOBILE));
        ProfileUser.click(sms.findViewById(R.id.dialog_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_success)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusesCreditCardsAndChecksTheFieldsInOrder() {
        ProfileUser.type(page, R.id.bank_binding_fragment_card_number, "4380880000000000001");
        lookUpBank();
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_card_info_bank_class_tips)));
        assertEquals("", bank());

        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_card_bank_hint)));
        ProfileUser.type(page, R.id.bank_binding_fragment_card_number, "6222020000000000001");
        lookUpBank();
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_card_city_hint)));
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_picker_city));
        ProfileUser.pickerOk();
        ProfileUser.type(page, R.id.bank_bind_mobile, "12345");
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.register_activity_mobile_error)));
    }

    private void lookUpBank() {
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_picker_bank));
        user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank().length() > 0;
            }
        });
    }

    private String bank() {
        return ((TextView) page.findViewById(R.id.bank_bind_fragment_picker_bank)).getText().toString();
    }

    private void agree() {
        if (page.findViewById(R.id.ll_archive_agree_layout).getVisibility() == View.VISIBLE) {
            ProfileUser.click(page.findViewById(R.id.ll_archive_agree_checkbox));
        }
    }
}
