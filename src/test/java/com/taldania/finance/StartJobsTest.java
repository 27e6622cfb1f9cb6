package com.taldania.finance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taldania.finance.account.AccountView;
import com.taldania.finance.activity.FullScreenTransWebView;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.home.UnderReviewFragment;
import com.taldania.finance.activity.fragment.home.NewHomeFragment;
import com.taldania.finance.activity.fragment.tab.LimitFragment;
import com.taldania.finance.activity.fragment.tab.MeFragment;
import com.taldania.finance.activity.fragment.tab.OpenBoxFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.user.AppState;
import com.taldania.finance.utils.HomeDataParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start from the launcher, the home page per loan state, the tabs, the return from
 * the background, leaving, the update and the lender's notices and adverts, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static final String MOBILE = "13800000001", PASSWORD = "abc12345";

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.server.stop();
    }

    @Test
    public void firstRunShowsTheGuideThenTheHomePage() {
        InitActivity init = launch();
        assertEquals(View.VISIBLE, init.findViewById(R.id.vp_guide).getVisibility());
        // the server's app config comes while the guide shows
        assertTrue(app.configLoaded());
        init.findViewById(R.id.guide_account).performClick();
        MainActivity main = home();
        assertTrue(ConfigStore.getBoolean("KEY_SHOW_GUIDER_1_2"));
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(main).contains("立即申请")));
    }

    @Test
    public void withoutTheServerTheStartTakesTheBundledConfig() {
        app.server.stop();
        launchLater();
        home();
        assertTrue(app.idleUntil(() -> "h5/get_money".equals(ConfigStore.getString("get_money_url"))));
    }

    /** The welcome advert: downloaded on one run, shown by the splash on the next; a tap opens it. */
    @Test
    public void laterRunShowsTheSplashWithTheWelcomeAdvertDownloadedBefore() {
        ConfigStore.put("KEY_SHOW_GUIDER_1_2", true);
        InitActivity init = launch();
        assertEquals(View.GONE, init.findViewById(R.id.vp_guide).getVisibility());
        home();
        assertTrue(app.idleUntil(() -> new File(AppState.Paths.imageCacheDir + "welcome_adv").length() > 0
                && ConfigStore.getString("welcome_adv") != null));

        init = launch();
        assertEquals(View.VISIBLE, init.findViewById(R.id.iv_welcome_adv).getVisibility());
        init.findViewById(R.id.iv_welcome_adv).performClick();
        WebActivity page = app.next(WebActivity.class);
        assertEquals(app.server.url() + "h5/welcome", page.getIntent().getStringExtra("url"));
        assertEquals("init", page.getIntent().getStringExtra("from"));
    }

    @Test
    public void homePageOfAnApplicationUnderReview() throws Exception {
        app.server.registered(MOBILE, PASSWORD);
        app.server.applied(MOBILE);
        logIn();
        assertTrue(AppDriver.homePage(laterRun()) instanceof UnderReviewFragment);
    }

    @Test
    public void tabsSwitchPagesAndMarkTheirRedDotRead() {
        app.server.registered(MOBILE, PASSWORD); // the welcome message is unread: a red dot on Me
        logIn();
        MainActivity main = laterRun();
        View meDot = main.findViewById(R.id.iv_me_red_dot);
        assertTrue(app.idleUntil(() -> meDot.getVisibility() == View.VISIBLE));
        main.findViewById(R.id.rl_open_box).performClick();
        assertTrue(app.idleUntil(() -> page(main) instanceof OpenBoxFragment));
        main.findViewById(R.id.rl_limit).performClick();
        assertTrue(app.idleUntil(() -> page(main) instanceof LimitFragment));
        main.findViewById(R.id.rl_home).performClick();
        assertTrue(app.idleUntil(() -> page(main) instanceof NewHomeFragment));
        assertEquals(View.VISIBLE, meDot.getVisibility());
        main.findViewById(R.id.rl_my).performClick();
        assertTrue(app.idleUntil(() -> page(main) instanceof MeFragment));
        assertTrue(app.idleUntil(() -> meDot.getVisibility() == View.GONE));
        assertTrue(app.idleUntil(() -> AppSettings.getInstance().getInt("tabMyNum") == 0));
        // the stand-in keeps it read: the next start (AppSettings are gone with the app) shows no dot
        AppSettings.getInstance().reset();
        MainActivity next = laterRun();
        assertTrue(app.idleUntil(() -> AppSettings.getInstance().get("tabMyNum") != null));
        assertEquals(0, AppSettings.getInstance().getInt("tabMyNum"));
        assertTrue(next.findViewById(R.id.iv_me_red_dot).getVisibility() != View.VISIBLE);
    }

    @Test
    public void backAfterFifteenMinutesShowsTheSplashThenThePageAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        AppState.lastTime = System.currentTimeMillis() - 15 * 60 * 1000L;
        controller.restart().resume();
        InitActivity init = app.next(InitActivity.class);
        assertTrue(init.getIntent().getBooleanExtra("show", false));
        assertTrue(app.idleUntil(init::isFinishing));
        for (Intent started; (started = AppDriver.nextStarted()) != null; ) {
            assertFalse(MainActivity.class.getName().equals(String.valueOf(started.getComponent())));
        }
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit_app_tips), ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        byte[] apk = Files.readAllBytes(new File("target/resources.ap_").toPath()); // an APK the build made
        app.server.publishVersion(100, "2.0", "修复了一些问题", false, apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launchLater();
        home();
        Dialog dialog = dialogShowing("修复了一些问题");
        dialog.findViewById(R.id.dialog_ok).performClick();
        File file = new File(AppState.Paths.upgradeDir + "Finbox_100.apk");
        assertTrue(app.idleUntil(() -> file.length() == apk.length));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent[] install = new Intent[1];
        assertTrue(app.idleUntil(() -> {
            for (Intent started; install[0] == null && (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
            }
            return install[0] != null;
        }));
        assertEquals(Uri.fromFile(file), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }

    @Test
    public void forcedExitNoticeClosesTheApp() {
        app.server.forceExit("系统维护", "系统升级中，请稍后再来");
        launchLater();
        MainActivity main = home();
        Dialog dialog = dialogShowing("系统升级中，请稍后再来");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
    }

    /** promptrate 1: the operation advert opens at most `times` a day on the home page. */
    @Test
    public void operationAdvertOpensOnTheHomePageUpToItsDailyTimes() {
        app.server.registered(MOBILE, PASSWORD);
        app.server.operationAd("ad1", app.server.url() + "h5/ad1", 1, 1);
        logIn();
        laterRun();
        Intent shown = nextStarted();
        assertNotNull(shown);
        assertEquals(FullScreenTransWebView.class.getName(), shown.getComponent().getClassName());
        assertEquals(app.server.url() + "h5/ad1", shown.getStringExtra("url"));
        AppSettings.getInstance().remove("IS_SHOW_ALREADY");
        laterRun();
        assertNull(nextStarted());
    }

    // ---- the ways in ----

    private InitActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(InitActivity.class, launch).setup().get();
    }

    /** A start after the first: the guide was seen, the splash leads on. */
    private void launchLater() {
        ConfigStore.put("KEY_SHOW_GUIDER_1_2", true);
        launch();
    }

    private MainActivity laterRun() {
        launchLater();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a welcome advert's time
        return home();
    }

    /** MainActivity as the start opens it, once it shows the home page for the loan's state. */
    private MainActivity home() {
        MainActivity main = app.next(MainActivity.class);
        assertTrue(app.idleUntil(() -> AppDriver.homePage(main) != null));
        assertTrue(app.settled()); // the start's other replies in
        return main;
    }

    /** Idles until the dialog shown last shows this message, and returns it. */
    private Dialog dialogShowing(String message) {
        Dialog[] dialog = new Dialog[1];
        assertTrue(message, app.idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(R.id.dialog_message) != null
                && message.equals(((TextView) dialog[0].findViewById(R.id.dialog_message)).getText().toString())));
        return dialog[0];
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        app.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the home page waits before opening it
            return (started[0] = AppDriver.nextStarted()) != null;
        });
        return started[0];
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_home);
    }

    /** Logs in with the app's own request and keeps the user as the login page does with the reply. */
    private void logIn() {
        DynaCommonResult[] reply = new DynaCommonResult[1];
        Handler bus = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 536870913) {
                    reply[0] = (DynaCommonResult) msg.obj;
                }
            }
        };
        MessageBus.getInstance().addHandler(bus);
        ServiceRegistry.get(AccountView.class).login(MOBILE, PASSWORD, 1, "");
        assertTrue(app.idleUntil(() -> reply[0] != null));
        MessageBus.getInstance().removeHandler(bus);
        assertEquals(200, reply[0].retcode);
        HomeDataParser.saveUserInfo(reply[0]);
    }
}
