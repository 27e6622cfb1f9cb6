package com.taldania.finance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldania.finance.activity.fragment.home.ComputerAuditFragment;
import com.taldania.finance.activity.fragment.home.DrawingsProgressFragment;
import com.taldania.finance.activity.fragment.home.NewHomeFragment;
import com.taldania.finance.activity.fragment.home.RepaymentFragment;
import com.taldania.finance.activity.fragment.home.ServiceFeeFinishedFragment;
import com.taldania.finance.activity.fragment.home.UnderReviewFragment;
import com.taldania.finance.activity.fragment.home.WithDrawFailFragment;
import com.taldania.finance.activity.fragment.tab.HomeWebFragment;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {

    @After
    public void tearDown() {
        AppSettings.getInstance().reset();
    }

    /** The home page for a state depends on the flags the status reply and the pages leave. */
    @Test
    public void homeStatePicksItsPageByTheStoredFlags() {
        // 1: logged out with the promotion switched on shows the promotion page
        assertTrue(FragmentFactory.createHomeFragment(1) instanceof NewHomeFragment);
        ConfigStore.put("boc_switch_key", 1);
        ConfigStore.put("boc_generalize_url", "http://h/promo");
        assertTrue(FragmentFactory.createHomeFragment(1) instanceof HomeWebFragment);
        assertEquals("http://h/promo", AppSettings.getInstance().getString("homeUrl"));
        ConfigStore.put("app_is_auditing", 1);
        assertTrue(FragmentFactory.createHomeFragment(1) instanceof NewHomeFragment);

        // 3: computer audit until that page has been shown once
        assertTrue(FragmentFactory.createHomeFragment(3) instanceof ComputerAuditFragment);
        AppSettings.getInstance().put("is_show_computer_audit_fragment", true);
        assertTrue(FragmentFactory.createHomeFragment(3) instanceof UnderReviewFragment);

        // 6: withdrawal failed, else the service fee deducted, else the plain home page
        assertTrue(FragmentFactory.createHomeFragment(6) instanceof NewHomeFragment);
        ConfigStore.put("is_show_deductsuccess", true);
        assertTrue(FragmentFactory.createHomeFragment(6) instanceof ServiceFeeFinishedFragment);
        ConfigStore.put("is_show_withdraw_fail", true);
        assertTrue(FragmentFactory.createHomeFragment(91) instanceof WithDrawFailFragment);

        // 10: the withdrawal progress until the application is through, then the repayment page
        assertTrue(FragmentFactory.createHomeFragment(10) instanceof RepaymentFragment);
        ConfigStore.put("is_show_apply_drawings_fragment", true);
        assertTrue(FragmentFactory.createHomeFragment(10) instanceof DrawingsProgressFragment);

        assertNull(FragmentFactory.createHomeFragment(15));
    }
}
