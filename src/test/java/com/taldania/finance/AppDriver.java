package com.taldania.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.activity.fragment.home.ErrorFragment;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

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
     * The home page MainActivity shows for the loan's state: the page the home-status reply chose (the
     * error page when the request failed), not the page it shows before; logged out, no request goes.
     */
    public static Fragment homePage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseHomeFragment && fragment.isVisible()
                    && (!UserContext.isLoggedIn() || fragment instanceof ErrorFragment || hasStatus(fragment))) {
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
     * Tests share one JVM, an app process does not: what earlier tests left in the process's memory
     * (their screens on the message bus, AppSettings, the leave time) is dropped.
     */
    private static void newProcess() {
        try {
            Field handlers = MessageBus.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((List<?>) handlers.get(MessageBus.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppSettings.getInstance().reset();
        AppState.lastTime = 0;
    }
}
