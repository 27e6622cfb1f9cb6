package com.taldania.finance.activity.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.AskActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.profile.ProfileUser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The home page's jobs for each state of the loan, run as the user runs them from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoanStatesTest {

    private final LoanUser user = new LoanUser();

    @After
    public void stop() {
        user.app.server.stop();
    }

    @Test
    public void underReviewTheQuestionnaireIsAnsweredAndSubmitted() throws Exception {
        user.underReview();
        user.openHome(UnderReviewFragment.class);
        AskActivity ask = user.next(AskActivity.class);
        LoanUser.tap(LoanUser.screen(ask), "开始答题");
        LoanUser.tap(LoanUser.screen(ask), "日常消费");
        LoanUser.tap(LoanUser.screen(ask), "3000-8000");
        ask.findViewById(R.id.tv_answer_submit).performClick();
        MainActivity main = user.next(MainActivity.class);
        assertTrue(user.app.idleUntil(() -> AppDriver.homePage(main) instanceof UnderReviewFragment // the state asked again
                && "COMPLETE".equals(((UnderReviewFragment) AppDriver.homePage(main)).homeStatusInfo.askStatus)));
    }

    @Test
    public void theConfirmLoanPageWithdrawsOverPeriodsThroughTheBridge() throws Exception {
        user.approved(3000);
        NewHomeFragment home = user.openHome(NewHomeFragment.class);
        LoanUser.tap(home.getView().findViewById(R.id.tv_go_borrow));
        WebActivity web = user.next(WebActivity.class);
        LoanUser.pageOpens(web, "hsinaif://sendCode?callbackname=codeSent");
        assertTrue(user.app.idleUntil(() -> user.app.server.lastSmsCode(user.mobile) != null));
        LoanUser.pageOpens(web, "hsinaif://borrowMoney?borrowMoney=2400&periods=3&periodMount=800&captype=1&purposeCode=P1&feeAmt=120"
                + "&smsCode=" + user.app.server.lastSmsCode(user.mobile) + "&callbackname=borrowed");
        LoanUser.typePassword(LoanUser.CASH_PASSWORD);
        MainActivity main = user.next(MainActivity.class);
        user.waitFor(main, DrawingsProgressFragment.class);
        user.app.server.payOut(user.mobile, true);
        NewRepaymentFragment repay = user.openHome(NewRepaymentFragment.class);
        assertEquals(3, repay.homeStatusInfo.repayment.periodnum);
    }

    @Test
    public void aWithdrawalInProgressThatFailsIsRetried() throws Exception {
        user.withdrawing(2000, 1);
        DrawingsProgressFragment progress = user.openHome(DrawingsProgressFragment.class);
        assertTrue(LoanUser.texts(progress.getView()).toString(), LoanUser.texts(progress.getView()).contains("1900"));
        assertTrue(LoanUser.texts(progress.getView()).toString(),
                LoanUser.texts(progress.getView()).toString().matches(".*预计\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d前到账.*"));
        user.app.server.payOut(user.mobile, false);
        WithDrawFailFragment failed = user.openHome(WithDrawFailFragment.class);
        MainActivity main = (MainActivity) failed.getActivity();
        assertTrue(LoanUser.texts(failed.getView()).contains("放款失败，请重新提现"));
        LoanUser.tap(failed.getView().findViewById(R.id.tv_drawings));
        NewHomeFragment home = user.waitFor(main, NewHomeFragment.class);
        LoanUser.tap(home.getView().findViewById(R.id.tv_go_borrow));
        user.next(WebActivity.class);
    }

    @Test
    public void aBillIsRepaidAndTheLimitCanBeWithdrawnAgain() throws Exception {
        user.repaying(2000, 1);
        RepaymentFragment bill = user.openHome(RepaymentFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        LoanUser.tap(bill.getView().findViewById(R.id.tv_repayment));
        assertTrue(LoanUser.texts(LoanUser.dialog()).toString(), LoanUser.texts(LoanUser.dialog()).contains("确认立即支付吗？"));
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_ok));
        user.waitFor(main, NewHomeFragment.class);
        assertEquals("WITHDRAWAL", user.app.server.status(user.mobile));
    }

    @Test
    public void allInstalmentsAreSettledAtOnceOnTheSettlePage() throws Exception {
        user.repaying(2400, 3);
        NewRepaymentFragment bill = user.openHome(NewRepaymentFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        LoanUser.tap(bill.getView().findViewById(R.id.tv_repaynent_all_money));
        WebActivity web = user.next(WebActivity.class);
        LoanUser.pageOpens(web, "hsinaif://repaymentMoney?type=1");
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_ok));
        user.waitFor(main, NewHomeFragment.class);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theServiceFeeIsPaidToRestoreTheLimit() throws Exception {
        user.repaying(2000, 1, "2");
        RepaymentFragment bill = user.openHome(RepaymentFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        LoanUser.tap(bill.getView().findViewById(R.id.tv_repayment));
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_ok));
        RecoverAllLimitFragment fee = user.waitFor(main, RecoverAllLimitFragment.class);
        assertTrue(LoanUser.texts(fee.getView()).toString(), LoanUser.texts(fee.getView()).contains("100.00"));
        LoanUser.tap(fee.getView().findViewById(R.id.tv_clean_all_limit));
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_ok));
        ServiceChargeRepaymentIngFragment deducting = user.waitFor(main, ServiceChargeRepaymentIngFragment.class);
        assertTrue(LoanUser.texts(deducting.getView()).toString(), LoanUser.texts(deducting.getView()).contains("100.00"));
        user.passDays(1); // the deduction settles
        user.openHome(NewHomeFragment.class);
    }

    @Test
    public void anOverdueBillIsRepaid() throws Exception {
        user.repaying(2000, 1);
        user.passDays(31);
        OverdueFragment bill = user.openHome(OverdueFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        assertTrue(LoanUser.texts(bill.getView()).toString(), LoanUser.texts(bill.getView()).contains("您已逾期1天，请尽快还款"));
        LoanUser.tap(bill.getView().findViewById(R.id.tv_repayment));
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_ok));
        user.waitFor(main, NewHomeFragment.class);
    }

    @Test
    public void anOverdueInstalmentIsRepaidOnTheOverduePage() throws Exception {
        user.repaying(2400, 3);
        user.passDays(30);
        NewOverdueFragment bill = user.openHome(NewOverdueFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        LoanUser.tap(bill.getView().findViewById(R.id.tv_repayment));
        WebActivity web = user.next(WebActivity.class);
        LoanUser.pageOpens(web, "hsinaif://repaymentMoney?type=2");
        NewRepaymentFragment next = user.waitFor(main, NewRepaymentFragment.class);
        assertEquals(2, next.homeStatusInfo.repayment.repayperiod);
    }

    @Test
    public void afterARefusalTheAccountIsClosed() throws Exception {
        user.underReview();
        user.app.server.review(user.mobile, false, 0);
        UnapprovedFragment refused = user.openHome(UnapprovedFragment.class);
        assertFalse(LoanUser.texts(refused.getView()).toString(), LoanUser.texts(refused.getView()).contains("我知道了")); // the other panels are hidden
        assertTrue(LoanUser.texts(refused.getView()).toString(), LoanUser.texts(refused.getView()).contains("审核未通过，可注销账户"));
        LoanUser.tap(refused.getView().findViewById(R.id.tv_close_account));
        user.app.idleUntil(() -> LoanUser.texts(refused.getView()).contains("账户注销成功"));
        assertTrue(LoanUser.texts(refused.getView()).toString(), LoanUser.texts(refused.getView()).contains("账户注销成功"));
        assertEquals("DATA", user.app.server.status(user.mobile));
        user.openHome(NewHomeFragment.class);
    }

    @Test
    public void theErrorPageReloadsTheHomePageOnceTheNetworkIsBack() throws Exception {
        user.approved(3000);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null); // the phone is offline
        ErrorFragment error = user.openHome(ErrorFragment.class);
        MainActivity main = (MainActivity) error.getActivity();
        shadowOf(network).setActiveNetworkInfo(connected);
        error.getView().findViewById(R.id.click_to_reload).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        user.next(MainActivity.class);
        assertEquals(6, user.waitFor(main, NewHomeFragment.class).homeStatusInfo.status);
    }

    /** The refused applicant's home page once the re-apply date has come: the re-apply web page. */
    private UnapprovedFragment reapplyPage() throws Exception {
        user.underReview();
        user.app.server.review(user.mobile, false, 0);
        user.passDays(30);
        return user.openHome(UnapprovedFragment.class);
    }

    @Test
    public void afterARefusalTheApplicantAppliesAgainFromTheReapplyDate() throws Exception {
        UnapprovedFragment refused = reapplyPage();
        MainActivity main = (MainActivity) refused.getActivity();
        assertFalse(refused.getView().findViewById(R.id.tv_close_account).isShown()); // the re-apply page shows no panel
        LoanUser.pageOpens((WebView) refused.getView().findViewById(R.id.web_view), "hsinaif://applyAgain");
        ArchivesActivity checklist = user.next(ArchivesActivity.class);
        assertEquals(14, checklist.getIntent().getIntExtra("FRAGMNET_TYPE", 0));
        ProfileUser.submitChecklist(checklist, user.app); // the profile kept from the first application
        user.waitFor(main, ComputerAuditFragment.class); // the automatic evaluation, 30 seconds
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        user.waitFor(main, UnderReviewFragment.class);
    }

    @Test
    public void theReapplyPageThatFailedToLoadLoadsOnReload() throws Exception {
        UnapprovedFragment refused = reapplyPage();
        WebView page = (WebView) refused.getView().findViewById(R.id.web_view);
        View error = refused.getView().findViewById(R.id.load_error_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page.getUrl());
        assertTrue(error.isShown());
        LoanUser.tap(refused.getView().findViewById(R.id.click_to_reload));
        client.onPageFinished(page, page.getUrl()); // the page loads this time
        assertFalse(error.isShown());
    }

    @Test
    public void theRepaymentCardIsChanged() throws Exception {
        user.repaying(2400, 3);
        NewRepaymentFragment bill = user.openHome(NewRepaymentFragment.class);
        MainActivity main = (MainActivity) bill.getActivity();
        LoanUser.tap(bill.getView().findViewById(R.id.tv_modify));
        ArchivesActivity card = user.next(ArchivesActivity.class);
        assertEquals("北京市 北京市", ((TextView) card.findViewById(R.id.bank_bind_fragment_picker_city)).getText().toString());
        ((EditText) card.findViewById(R.id.bank_binding_fragment_card_number)).setText("6217000000000000002");
        LoanUser.tap(card.findViewById(R.id.bank_bind_fragment_picker_bank));
        LoanUser.tap(card.findViewById(R.id.bank_bind_fragment_picker_city));
        LoanUser.tap(LoanUser.popup().findViewById(R.id.picker_ok));
        ((EditText) card.findViewById(R.id.bank_bind_mobile)).setText(user.mobile);
        if (card.findViewById(R.id.ll_archive_agree_layout).getVisibility() == View.VISIBLE) {
            LoanUser.tap(card.findViewById(R.id.archive_agree_checkbox));
        }
        LoanUser.tap(card.findViewById(R.id.bank_bind_fragment_save));
        assertTrue(user.app.idleUntil(() -> ShadowDialog.getLatestDialog() != null && LoanUser.dialog().findViewById(R.id.et_sms_code) != null));
        ((EditText) LoanUser.dialog().findViewById(R.id.et_sms_code)).setText(user.app.server.lastSmsCode(user.mobile));
        LoanUser.tap(LoanUser.dialog().findViewById(R.id.dialog_submit));
        assertTrue(user.app.idleUntil(card::isFinishing));
        shadowOf(main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(user.app.idleUntil(() -> AppDriver.homePage(main) != bill));
        View page = user.waitFor(main, NewRepaymentFragment.class).getView();
        assertTrue(LoanUser.texts(page).toString(), user.app.idleUntil(() -> LoanUser.texts(page).toString().contains("建设银行")));
    }
}
