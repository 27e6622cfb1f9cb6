package com.taldania.finance.activity.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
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

    /** Through the confirm page: a wrong code is refused; over the limit the page goes back; a wrong password may be retried. */
    @Test
    public void aWithdrawalAsksForPurposeCodeAnAmountWithinTheLimitAndTheRightPassword() throws Exception {
        user.approved(1000);
        NewHomeFragment home = user.openHome(NewHomeFragment.class);
        MainActivity main = (MainActivity) home.getActivity();
        LoanUser.tap(home.getView().findViewById(R.id.tv_go_borrow));
        WebActivity over = user.next(WebActivity.class);
        LoanUser.pageOpens(over, "hsinaif://sendCode?callbackname=codeSent");
        assertTrue(user.app.idleUntil(() -> user.app.server.lastSmsCode(user.mobile) != null));
        String code = user.app.server.lastSmsCode(user.mobile);
        borrow(over, 800, code.equals("000000") ? "111111" : "000000", LoanUser.CASH_PASSWORD);
        assertTrue(user.app.idleUntil(() -> ShadowToast.showedToast("短信验证码错误或已过期")));
        borrow(over, 2000, code, LoanUser.CASH_PASSWORD);
        LoanUser.tap(user.dialogShows("获取额度"), "获取额度"); // the limit has changed: back to the home page
        assertTrue(over.isFinishing());
        assertEquals("WITHDRAWAL", user.app.server.status(user.mobile));

        assertTrue(user.app.idleUntil(() -> AppDriver.homePage(main) != home)); // the home page asked for the state again
        LoanUser.tap(user.waitFor(main, NewHomeFragment.class).getView().findViewById(R.id.tv_go_borrow));
        WebActivity web = user.next(WebActivity.class);
        borrow(web, 800, code, "000000");
        LoanUser.tap(user.dialogShows("交易密码错误，还可尝试4次"), "重试");
        LoanUser.typePassword(LoanUser.CASH_PASSWORD);
        user.waitFor(user.next(MainActivity.class), DrawingsProgressFragment.class);
        assertEquals("WITHDRAWING", user.app.server.status(user.mobile));
    }

    private void borrow(WebActivity web, int amount, String code, String password) {
        LoanUser.pageOpens(web, "hsinaif://borrowMoney?borrowMoney=" + amount + "&periods=1&periodMount=" + amount
                + "&captype=1&purposeCode=P1&feeAmt=40&smsCode=" + code + "&callbackname=borrowed");
        LoanUser.typePassword(password);
    }

    /** The confirm page gets the limit as the amount only up to 1000, and the default period; the bridge needs both, and a purpose. */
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
        LoanUser.pageOpens(web, "hsinaif://borrowMoney?borrowMoney=800&periods=3&captype=1&purposeCode=&feeAmt=40&smsCode=123456");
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
