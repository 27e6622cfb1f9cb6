package com.taldania.finance.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.tab.HomeWebFragment;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.platform.base.config.ConfigStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The web tabs load their configured pages; the raise-limit page a tab's page opens. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private MeSession session;
    private MainActivity main;

    @Before
    public void start() {
        session = new MeSession();
    }

    @After
    public void stop() {
        session.stop();
    }

    /**
     * Selects the tab; its page asks to be loaded again (the bridge's refreshWeb) and the tab
     * loads this configured address.
     */
    private WebView tab(int type, String configKey) {
        if (type > 0) {
            main.onTabSelected(type);
        }
        final WebView[] view = new WebView[1];
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_home);
                view[0] = page == null || page.getView() == null ? null : (WebView) page.getView().findViewById(R.id.web_view);
                return view[0] != null;
            }
        }));
        assertTrue(shadowOf(view[0]).getWebViewClient().shouldOverrideUrlLoading(view[0], "hsinaif://refreshWeb"));
        String url = shadowOf(view[0]).getLastLoadedUrl();
        assertTrue(configKey + ": " + url, url.startsWith(ConfigStore.getString(configKey) + "?"));
        return view[0];
    }

    @Test
    public void webTabsLoadTheirPages() throws Exception {
        main = session.login().openMain();
        tab(2, "get_money_url");
        tab(3, "creditline_up_url");
    }

    @Test
    public void raiseLimitPageOpenedFromTheLimitTab() throws Exception {
        main = session.login().openMain();
        WebView limit = tab(3, "creditline_up_url");
        assertTrue(shadowOf(limit).getWebViewClient().shouldOverrideUrlLoading(limit, "hsinaif://raiseQuota"));
        final VerifyActivity page = session.app.next(VerifyActivity.class);
        final String notOpened = page.getString(R.string.enhance_not_open_btn);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.visibleTexts(page).contains(notOpened);
            }
        }));
    }

    @Test
    public void homeIsTheWebPageWhenTheLenderSwitchesItOn() {
        // logged out: the launcher loads the app config; the lender's switch for its web home
        // page is then on (the stand-in's config has it off)
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigStore.getString("boc_generalize_url") != null;
            }
        }));
        ConfigStore.put("boc_switch_key", 1);
        init.findViewById(R.id.guide_account).performClick();
        main = session.app.next(MainActivity.class);
        tab(0, "boc_generalize_url");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_home) instanceof HomeWebFragment);
    }
}
