package com.taldania.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsania.statissdk.tracking.StatisFacade;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.activity.fragment.home.NewHomeFragment;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.http.HttpRequest;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.HomeStatusHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import backend.BackendServer;

/**
 * The host's part in tests: the backend stand-in on loopback with the app's setting pointed at it,
 * the looper idled while replies come back on worker threads, and the activities the app starts
 * built as Android would.
 */
public class AppDriver {

    public final BackendServer server = BackendServer.start();

    public AppDriver() {
        ConfigStore.put("SERVICES_URL", server.url());
        ConfigStore.put("SERVICES_URL_IMAGE", server.url());
        newProcess();
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure(); // as Android does for this target: a file:// URI leaving the app throws
        }
    }

    /** Idles the main looper until the condition holds, at most ten seconds. */
    public boolean idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Idles until the server's app config has come in (its pages' URLs point at the stand-in). */
    public boolean configLoaded() {
        return idleUntil(() -> String.valueOf(ConfigStore.getString("get_money_url")).startsWith(server.url()));
    }

    /** Idles until every request the app sent has been answered and its reply handled. */
    public boolean settled() {
        final int[] quiet = {0};
        return idleUntil(() -> {
            quiet[0] = requests().getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3; // and no reply led to another request
        });
    }

    private static ThreadPoolExecutor requests() {
        try {
            Field executor = HttpRequest.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and builds it, as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started[0]);
        }
        onTop(started[0].getComponent());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The home page MainActivity shows for the loan's state. The NewHomeFragment it shows first does
     * not count while the home-status reply is to come (logged in) and has not reached it.
     */
    public static Fragment homePage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseHomeFragment && fragment.isVisible()
                    && (!(fragment instanceof NewHomeFragment) || !UserContext.isLoggedIn() || hasStatus(fragment))) {
                return fragment;
            }
        }
        return null;
    }

    private static boolean hasStatus(Fragment page) {
        try {
            Field status = BaseHomeFragment.class.getDeclaredField("homeStatusInfo");
            status.setAccessible(true);
            return status.get(page) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles until the app starts an activity of this type, passing over other starts, without opening it. */
    public boolean started(final Class<? extends Activity> type) {
        return idleUntil(() -> {
            for (Intent next; (next = nextStarted()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Android lists the activity in front as the top of the running task; Robolectric lists no task. */
    private static void onTop(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The next activity the app started, past the system's own screens (permission requests). */
    public static Intent nextStarted() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /**
     * What earlier tests left going ends: their statistics upload and their requests (their server is
     * gone), whose replies go to their screens, and then those screens leave the message bus.
     */
    public static void earlierTestsEnded() {
        StatisFacade.setUploadConfig(null, 0); // the statistics upload, sent again at once while it fails, ends
        long end = System.currentTimeMillis() + 10000;
        while (requests().getActiveCount() > 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Field handlers = MessageBus.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((List<?>) handlers.get(MessageBus.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Tests share one JVM, an app process does not: what earlier tests left in the process's memory
     * (their requests' replies, their screens on the message bus, AppSettings, the home status, the
     * leave time and the tab counter) is dropped.
     */
    private static void newProcess() {
        earlierTestsEnded();
        AppSettings.getInstance().reset();
        AppState.lastTime = 0;
        AppState.selectedTab = 0;
        AppState.unreadServiceCount = 0;
        HomeStatusHolder.homeStatusInfo = null;
        HomeStatusHolder.homeStatusCode = 0;
    }
}
