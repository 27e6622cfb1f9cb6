package com.taldania.finance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.platform.base.config.ConfigStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started[0]);
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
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
}
