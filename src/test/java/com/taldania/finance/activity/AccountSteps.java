package com.taldania.finance.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.utils.UiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** A person at the account screens: typing, tapping and reading the phone, against the stand-in. */
class AccountSteps {

    final AppDriver app = new AppDriver();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    AccountSteps() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Idles until the screen toasts this text. */
    void toasted(final String expected) {
        boolean seen = app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(expected);
            }
        });
        assertTrue("toast " + expected + ", saw " + ShadowToast.getTextOfLatestToast(), seen);
    }

    /** Idles until the screen tells the code was sent to this number, and returns the code the phone got. */
    String smsFor(String mobile) {
        ShadowToast.reset();
        toasted(UiUtils.getDynamicCodeSuccessText(RuntimeEnvironment.getApplication(), mobile));
        return app.server.lastSmsCode(mobile);
    }

    /** The next screen the app starts, without opening it. */
    Intent started(Class<? extends Activity> type) {
        final Intent[] next = new Intent[1];
        app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        close(false);
        assertTrue("expected " + type.getSimpleName() + ", started " + next[0],
                next[0] != null && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens that finished, as Android does; all of them when done. */
    void close(boolean all) {
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (all || screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
    }

    void stop() {
        close(true);
        app.server.stop();
    }

    /** Opens the next screen the app starts, as Android would. */
    <T extends Activity> T follow(Class<T> type) {
        return open(type, started(type));
    }

    /** The security screens as FragmentFactory.openActivity opens them. */
    SecurityActivity security(int fragmentType, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("FRAGMNET_TYPE", fragmentType);
        return open(SecurityActivity.class, intent);
    }

    /** What the stand-in answers a request made with this session token. */
    JSONObject postAs(String token, String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("token=" + token).getBytes("UTF-8"));
        Scanner reply = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(reply.next());
    }

    /** Registering through the register screen: image code, SMS code, then mobile, password and code. */
    RegisterActivity register(final String mobile, String password) {
        RegisterActivity screen = open(RegisterActivity.class, null);
        type(screen, R.id.et_register_mobile, mobile);
        tap(screen, R.id.tv_register_get_code);
        assertTrue("no image code drawn", app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.server.imageCodeText(mobile) != null;
            }
        }));
        Dialog imageCode = ShadowDialog.getLatestDialog();
        ((TextView) imageCode.findViewById(R.id.et_dialog_image_code)).setText(app.server.imageCodeText(mobile));
        imageCode.findViewById(R.id.tv_dialog_image_code_submit).performClick();
        type(screen, R.id.et_register_code, smsFor(mobile));
        type(screen, R.id.et_register_password, password);
        tap(screen, R.id.tv_register_register);
        return screen;
    }

    /** Logging in on a fresh login screen; returns the screen after the tap. */
    LoginActivity loginWithPassword(String mobile, String password) {
        LoginActivity screen = open(LoginActivity.class, null);
        type(screen, R.id.et_login_mobile, mobile);
        type(screen, R.id.et_login_password, password);
        tap(screen, R.id.tv_login_btn);
        return screen;
    }

    /** A registered account, logged in, with the home page it leads to not opened. */
    void registered(String mobile, String password) {
        register(mobile, password);
        started(MainActivity.class);
    }
}
