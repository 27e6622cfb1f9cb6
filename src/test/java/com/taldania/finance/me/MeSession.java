package com.taldania.finance.me;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;

import com.taldania.finance.activity.MainActivity;
import org.robolectric.RuntimeEnvironment;
import java.util.Collections;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * An account for the Me and web-page tests: registered at the stand-in as the register page does
 * (image code, SMS code, register), then logged in through the login page.
 */
class MeSession {

    static final String MOBILE = "13800138000", PASSWORD = "abc12345";

    final AppDriver app = new AppDriver();

    MeSession login() throws Exception {
        String time = String.valueOf(System.currentTimeMillis());
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("YOUR_SIGN_SALT" + "time" + time + "username" + MOBILE).getBytes("UTF-8"))));
        post(ApiUrls.IMAGE_CODE, "username=" + MOBILE + "&time=" + time + "&sign=" + sign);
        post(ApiUrls.CHECK_IMAGE_CODE, "username=" + MOBILE + "&imgcode=" + app.server.imageCodeText(MOBILE));
        post(ApiUrls.SEND_SMS_CODE, "mobile=" + MOBILE + "&type=1");
        post(ApiUrls.REGISTER_BY_CODE, "username=" + MOBILE + "&password=" + URLEncoder.encode(UiUtils.hashWithPrefix(PASSWORD), "UTF-8") + "&code=" + app.server.lastSmsCode(MOBILE));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login_btn).performClick();
        if (!app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserContext.isLoggedIn();
            }
        })) {
            throw new AssertionError("not logged in");
        }
        return this;
    }

    /** The main screen on top of the app's task, as after a start. */
    MainActivity openMain() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A form POST to the stand-in as the app would send it, with the session's token once logged in. */
    JSONObject post(String path, String form) throws Exception {
        if (UserContext.token != null) {
            form += "&token=" + URLEncoder.encode(UserContext.token, "UTF-8");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body.startsWith("{") ? new JSONObject(body) : null;
    }

    boolean until(Callable<Boolean> condition) {
        return app.idleUntil(condition);
    }

    void stop() {
        app.server.stop();
    }
}
