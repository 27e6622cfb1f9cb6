package com.taldania.finance.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldania.finance.BackendCase;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.sms.ProfileApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's calls: its state, the profile checklist and submission, and the loan's pages. */
@RunWith(RobolectricTestRunner.class)
public class HomePresenterTest extends BackendCase {

    private HomeService home;

    @Before
    public void logIn() throws Exception {
        home = ServiceRegistry.get(HomeService.class);
        signUp();
    }

    private HomeStatusInfo status() {
        home.fetchHomeStatus(0, 1);
        return expect(1610612739, 1610612740);
    }

    @Test
    public void homePageFollowsTheLoanState() throws Exception {
        assertEquals(1, status().status);
        submitApplication();
        HomeStatusInfo review = status();
        assertEquals(4, review.status);
        assertEquals("ASKING", review.askStatus);
        server.review(MOBILE, true, 5000);
        assertEquals(6, status().status);
    }

    @Test
    public void applicationIsSubmittedOnlyWithEveryStep() throws Exception {
        home.submitAgreement("1", "A");
        assertEquals(1260005, this.<DynaCommonResult>expect(1610612741, 1610612742).retcode);
        home.fetchHomeData();
        ResultItem steps = (ResultItem) data(this.<DynaCommonResult>expect(1610612745, 1610612746)).get("errorlist");
        assertEquals("dataing", ((ResultItem) steps.get("idcard")).getString("status"));
        submitApplication();
        home.submitAgreement("1", "A");
        assertEquals(1260000, this.<DynaCommonResult>expect(1610612741, 1610612742).retcode);
    }

    @Test
    public void carrierIsAuthorisedWithItsSmsCode() {
        ServiceRegistry.get(ProfileApi.class).sendPhoneCode(0, MOBILE, 10);
        expect(268435462, 268435463);
        String code = server.lastSmsCode(MOBILE);
        home.bindThirdAccount(MOBILE, 0, 2, "servicepw", code.equals("000000") ? "111111" : "000000");
        assertEquals(1100001, this.<DynaCommonResult>expect(1610612747, 1610612748).retcode);
        home.bindThirdAccount(MOBILE, 0, 2, "servicepw", code);
        assertEquals(200, this.<DynaCommonResult>expect(1610612747, 1610612748).retcode);
    }

    @Test
    public void cardsProgressAndClosingAfterARefusal() throws Exception {
        submitApplication();
        home.fetchSettings();
        DynaCommonResult cards = expect(1610612749, 1610612750);
        assertEquals("6222020200112233445", cards.data.getItems("data").get(0).getString("banknumber"));
        home.verifyCaptcha("1");
        assertTrue(data(this.<DynaCommonResult>expect(1610612751, 1610612752)).getItems("progress").size() > 0);
        server.review(MOBILE, false, 0);
        home.fetchDetail(7);
        DynaCommonResult closed = expect(1610612757, 1610612758);
        assertEquals(7, closed.hashCode);
        assertTrue(data(closed).getBoolean("destroyflag"));
        assertEquals(1, status().status);
    }
}
