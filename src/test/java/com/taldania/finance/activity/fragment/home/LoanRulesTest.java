package com.taldania.finance.activity.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the loan jobs rest on: what a withdrawal may ask for, and which page a state shows. */
@RunWith(RobolectricTestRunner.class)
public class LoanRulesTest {

    private final LoanUser user = new LoanUser();

    @After
    public void stop() {
        user.app.server.stop();
    }

    /** Purpose and a six-digit code first; over the limit the page goes back; a wrong password may be retried. */
    @Test
    public void aWithdrawalAsksForPurposeCodeAnAmountWithinTheLimitAndTheRightPassword() throws Exception {
        user.approved(1000);
        final NewHomeFragment home = user.openHome(NewHomeFragment.class);
        MainActivity main = (MainActivity) home.getActivity();

        SecurityActivity over = user.openDrawings(home, 2000);
        LoanUser.tap(over.findViewById(R.id.tv_drawings_submit));
        assertEquals("请选择借款用途", ShadowToast.getTextOfLatestToast());
        LoanUser.tap(over.findViewById(R.id.tv_drawings_my_user));
        LoanUser.tap(LoanUser.popup().findViewById(R.id.picker_ok));
        ((EditText) over.findViewById(R.id.et_sms_code)).setText("123");
        LoanUser.tap(over.findViewById(R.id.tv_drawings_submit));
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        enterCodeAndPassword(over, LoanUser.CASH_PASSWORD);
        LoanUser.tap(LoanUser.dialog(), "获取额度"); // the limit has changed: back to the home page
        assertTrue(over.isFinishing());
        assertEquals("WITHDRAWAL", user.app.server.status(user.mobile));

        user.app.idleUntil(() -> LoanUser.homePage(main) != home); // the home page asked for the state again
        SecurityActivity drawings = user.openDrawings(user.waitFor(main, NewHomeFragment.class), 800);
        LoanUser.tap(drawings.findViewById(R.id.tv_drawings_my_user));
        LoanUser.tap(LoanUser.popup().findViewById(R.id.picker_ok));
        enterCodeAndPassword(drawings, "000000");
        assertTrue(LoanUser.texts(LoanUser.dialog()).toString(), LoanUser.texts(LoanUser.dialog()).contains("交易密码错误，还可尝试4次"));
        LoanUser.tap(LoanUser.dialog(), "重试");
        user.app.idleUntil(() -> LoanUser.dialog().findViewById(R.id.et_pwd_real) != null);
        LoanUser.typePassword(LoanUser.CASH_PASSWORD);
        user.app.idleUntil(drawings::isFinishing);
        assertEquals("WITHDRAWING", user.app.server.status(user.mobile));
    }

    private void enterCodeAndPassword(SecurityActivity drawings, String password) {
        String before = String.valueOf(user.app.server.lastSmsCode(user.mobile));
        LoanUser.tap(drawings.findViewById(R.id.tv_get_sms_code));
        user.app.idleUntil(() -> !before.equals(String.valueOf(user.app.server.lastSmsCode(user.mobile))));
        ((EditText) drawings.findViewById(R.id.et_sms_code)).setText(user.app.server.lastSmsCode(user.mobile));
        if (!drawings.findViewById(R.id.archive_agree_checkbox).isSelected()) {
            LoanUser.tap(drawings.findViewById(R.id.archive_agree_checkbox));
        }
        LoanUser.tap(drawings.findViewById(R.id.tv_drawings_submit));
        LoanUser.tap(LoanUser.dialog(), "确定");
        user.app.idleUntil(() -> LoanUser.dialog().findViewById(R.id.et_pwd_real) != null);
        LoanUser.typePassword(password);
        user.app.idleUntil(() -> LoanUser.dialog().findViewById(R.id.et_pwd_real) == null);
    }

    /** The confirm page gets the limit as the amount only up to 1000, and the default period; the bridge needs both. */
    @Test
    public void theConfirmPageIsGivenAnAmountOnlyUpTo1000AndTheBridgeNeedsAmountAndPeriods() throws Exception {
        user.approved(800);
        NewHomeFragment home = user.openHome(NewHomeFragment.class);
        LoanUser.tap(home.getView().findViewById(R.id.tv_go_borrow));
        WebActivity web = user.next(WebActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("applyAmount=800.0&") && url.matches(".*&periods=[1-9]\\d*$"));
        LoanUser.pageOpens(web, "hsinaif://borrowMoney?borrowMoney=800&periods=&captype=1&purposeCode=P1&feeAmt=40&smsCode=123456");
        LoanUser.pageOpens(web, "hsinaif://borrowMoney?borrowMoney=&periods=3&captype=1&purposeCode=P1&feeAmt=40&smsCode=123456");
        assertEquals(null, ShadowDialog.getLatestDialog()); // no password asked, nothing sent
    }

    /** States that have no job of their own still get their page: an expired questionnaire, an automatic deduction. */
    @Test
    public void anExpiredQuestionnaireShowsTheTimeoutPage() throws Exception {
        user.underReview();
        user.passDays(2);
        user.openHome(QuestionTimeoutFragment.class);
    }

    @Test
    public void instalmentsOverdueForADayAreDeductedAutomatically() throws Exception {
        user.repaying(2400, 3);
        user.passDays(32);
        user.openHome(AutoRepaymentFragment.class);
    }
}
