package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.BankORCResultActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.idcard.CardInfo;
import com.turui.bank.ocr.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The payout debit card (type 9): bank looked up, city picked, bound through the SMS the stand-in sends. */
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

    /** The bound card in "my bank cards" (VerifyActivity type 10, as the Me tab opens it). */
    @Test
    public void bindsDebitCardWithSmsCodeAndListsIt() {
        bind(page);
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_success)));
        assertTrue(page.isFinishing());
        final VerifyActivity list = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("FRAGMNET_TYPE", 10)).setup().get();
        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.visibleTexts(list).contains("工商银行");
            }
        }));
        assertFalse(AppDriver.visibleTexts(list).contains("点击重新加载")); // the error view stays hidden after a good load
    }

    @Test
    public void aCardListThatFailedOfflineShowsTheCardsOnReload() {
        bind(page);
        assertTrue(user.until(page::isFinishing));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null); // the phone is offline
        final VerifyActivity list = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("FRAGMNET_TYPE", 10)).setup().get();
        assertTrue(user.until(() -> AppDriver.visibleTexts(list).contains("点击重新加载")));
        shadowOf(network).setActiveNetworkInfo(connected);
        ProfileUser.click(list.findViewById(R.id.click_to_reload));
        assertTrue(user.until(() -> AppDriver.visibleTexts(list).contains("工商银行")));
        assertFalse(AppDriver.visibleTexts(list).contains("点击重新加载"));
    }

    /** "My" card added (type 101, opened for a result as the card list opens it), the scan falling back to typing. */
    @Test
    public void addsMyCard() {
        final ArchivesActivity mine = Robolectric.buildActivity(ArchivesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class).putExtra("FRAGMNET_TYPE", 101)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileUser.click(mine.findViewById(R.id.iv_bank_binding_fragment_open_camera));
        assertTrue(user.toasted("OCR 引擎初始化失败")); // no OCR engine here: the scan screen answers manual input
        assertTrue(user.app.started(CaptureActivity.class));
        bind(mine);
        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent result = shadowOf(mine).getResultIntent();
                return mine.isFinishing() && result != null && result.getBooleanExtra("isSuccess", false);
            }
        }));
    }

    /** A scan that read no number: it is typed on the result page and comes back to the form. */
    @Test
    public void aNumberTheScanMissedIsTypedOnTheResultPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ProfileUser.click(page.findViewById(R.id.iv_bank_binding_fragment_open_camera));
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(scan, CaptureActivity.REQUEST_CODE_SCAN, new Intent().putExtra("cardinfo", new CardInfo()));
        Intent shown = shadowOf(page).getNextStartedActivityForResult().intent;
        BankORCResultActivity result = Robolectric.buildActivity(BankORCResultActivity.class, shown).setup().get();
        int[] fields = {R.id.tv_bank_number1, R.id.tv_bank_number2, R.id.tv_bank_number3, R.id.tv_bank_number4};
        for (int field : fields) {
            ((EditText) result.findViewById(field)).setText("6222");
        }
        ProfileUser.click(result.findViewById(R.id.tv_bank_orc_result_ok));
        shadowOf(page).receiveResult(shown, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        assertEquals("6222622262226222", ((TextView) page.findViewById(R.id.bank_binding_fragment_card_number))
                .getText().toString().replace(" ", ""));
    }

    /** Number, bank looked up, city picked, saved; the SMS the stand-in sends typed into the dialog. */
    private void bind(ArchivesActivity form) {
        ProfileUser.type(form, R.id.bank_binding_fragment_card_number, "6222020000000000001");
        lookUpBank(form);
        assertEquals("工商银行", bank(form));
        ProfileUser.click(form.findViewById(R.id.bank_bind_fragment_picker_city));
        ProfileUser.pickerOk();
        ProfileUser.type(form, R.id.bank_bind_mobile, ProfileUser.MOBILE);
        if (form.findViewById(R.id.ll_archive_agree_layout).getVisibility() == View.VISIBLE) {
            ProfileUser.click(form.findViewById(R.id.ll_archive_agree_checkbox));
        }
        ProfileUser.click(form.findViewById(R.id.bank_bind_fragment_save));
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
    }

    @Test
    public void refusesCreditCardsAndChecksTheFieldsInOrder() {
        ProfileUser.type(page, R.id.bank_binding_fragment_card_number, "4380880000000000001");
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_picker_bank));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_card_info_bank_class_tips)));
        assertEquals("", bank(page));

        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_card_bank_hint)));
        ProfileUser.type(page, R.id.bank_binding_fragment_card_number, "6222020000000000001");
        lookUpBank(page);
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.bank_bind_card_city_hint)));
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_picker_city));
        ProfileUser.pickerOk();
        ProfileUser.type(page, R.id.bank_bind_mobile, "12345");
        ProfileUser.click(page.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.register_activity_mobile_error)));
    }

    private void lookUpBank(final ArchivesActivity form) {
        ProfileUser.click(form.findViewById(R.id.bank_bind_fragment_picker_bank));
        user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bank(form).length() > 0;
            }
        });
    }

    private static String bank(ArchivesActivity form) {
        return ((TextView) form.findViewById(R.id.bank_bind_fragment_picker_bank)).getText().toString();
    }
}
