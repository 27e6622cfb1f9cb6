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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
        get(UiUtils.buildSignedParams(MOBILE));
        post(ApiUrls.CHECK_IMAGE_CODE, "username=" + MOBILE + "&imgcode=" + app.server.imageCodeText(MOBILE));
        post(ApiUrls.SEND_SMS_CODE, "mobile=" + MOBILE + "&type=1");
        post(ApiUrls.REGISTER_BY_CODE, "username=" + MOBILE + "&password=" + URLEncoder.encode(UiUtils.hashWithPrefix(PASSWORD), "UTF-8") + "&code=" + app.server.lastSmsCode(MOBILE));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login_btn).performClick();
        // logged in, the page goes on to MainActivity (not opened: the tests start the app from its launcher)
        if (!app.started(MainActivity.class) || !UserContext.isLoggedIn()) {
            throw new AssertionError("not logged in");
        }
        return this;
    }

    /** Every profile step done, approved, a loan of 1000 over 3 periods paid out: bills to list. */
    MeSession repaying() throws Exception {
        String idNo = "11010119900307123X";
        post(ApiUrls.SAVE_CARD_VIVO, "cardno=" + idNo + "&cardname=%E5%BC%A0%E4%B8%89&posimageid=" + upload()
                + "&oppimageid=" + upload() + "&mediaIds=" + upload());
        String flow = post(ApiUrls.SAVE_BANK, "banknumber=6222020000000000001&phone=" + MOBILE).getString("msg");
        post(ApiUrls.SAVE_BANK, "banknumber=6222020000000000001&phone=" + MOBILE + "&platFlowNo=" + flow
                + "&validitycode=" + app.server.lastSmsCode(MOBILE));
        post(ApiUrls.SAVE_ADDRESS, "addrarea=110101&companyarea=110101&addr=a&companyname=b");
        post(ApiUrls.SAVE_CONTACT, "family=a%2613800000001&friend=b%2613800000002&colleague=c%2613800000003");
        post(ApiUrls.SAVE_MEDIA, "mediaid=" + upload());
        String cash = URLEncoder.encode(UiUtils.hashWithPrefix("135790"), "UTF-8");
        post(ApiUrls.SET_CASH_PASS, "cashpassword=" + cash + "&idcard6end=" + idNo.substring(12));
        post(ApiUrls.SUBMIT_APPLY, "");
        app.server.review(MOBILE, true, 3000);
        post(ApiUrls.SEND_SMS_CODE, "mobile=" + MOBILE + "&type=9");
        post(ApiUrls.APPLY_LOAN, "applyamount=1000&periodnumber=3&isCharge=1&cashpassword=" + cash
                + "&smscode=" + app.server.lastSmsCode(MOBILE));
        app.server.payOut(MOBILE, true);
        return this;
    }

    /** A file uploaded as the app uploads one; its id. */
    String upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + ApiUrls.UPLOAD_FILE).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        OutputStream out = c.getOutputStream();
        out.write(("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + UserContext.token
                + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\njpeg\r\n--b0--\r\n").getBytes("UTF-8"));
        out.close();
        return reply(c).getJSONObject("data").getString("id");
    }

    /** The app started from the launcher (config loaded, first-run guide), its main screen on top of the task, showing its home page. */
    MainActivity openMain() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        // the first-run guide, read while the app config comes
        app.configLoaded();
        init.findViewById(R.id.guide_account).performClick();
        final MainActivity main = app.next(MainActivity.class);
        if (!app.idleUntil(() -> AppDriver.homePage(main) != null) || !app.settled()) { // the start's replies in
            throw new AssertionError("no home page");
        }
        return main;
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
        return reply(c);
    }

    private void get(String url) throws Exception {
        new URL(url).openStream().close();
    }

    private static JSONObject reply(HttpURLConnection c) throws Exception {
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body.startsWith("{") ? new JSONObject(body) : null;
    }

    boolean until(Callable<Boolean> condition) {
        return app.idleUntil(condition);
    }

    /** The texts shown in this view, top to bottom. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    void stop() {
        app.server.stop();
    }
}
