package com.taldania.finance.profile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.UiUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * An applicant for the profile tests: registered at the stand-in (image code, SMS code, register),
 * logged in through the login page, with the app config the start keeps (the bundled file).
 */
public class ProfileUser {

    static final String MOBILE = "13912345678", PASSWORD = "abc12345";

    final AppDriver app = new AppDriver();

    ProfileUser() throws Exception {
        HomeDataParser.saveAppConfig(null);
        String time = String.valueOf(System.currentTimeMillis());
        String sign = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(("YOUR_SIGN_SALT" + "time" + time + "username" + MOBILE).getBytes("UTF-8"))));
        post(ApiUrls.IMAGE_CODE, "username=" + MOBILE + "&time=" + time + "&sign=" + sign);
        post(ApiUrls.CHECK_IMAGE_CODE, "username=" + MOBILE + "&imgcode=" + app.server.imageCodeText(MOBILE));
        post(ApiUrls.SEND_SMS_CODE, "mobile=" + MOBILE + "&type=1");
        post(ApiUrls.REGISTER_BY_CODE, "username=" + MOBILE + "&password="
                + URLEncoder.encode(UiUtils.hashWithPrefix(PASSWORD), "UTF-8") + "&code=" + app.server.lastSmsCode(MOBILE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_login_btn).performClick();
        // logged in, the page goes on to MainActivity, which is not part of these tests
        if (!app.started(MainActivity.class) || !UserContext.isLoggedIn()) {
            throw new AssertionError("not logged in");
        }
    }

    /** A profile step as the checklist opens it: from 2 with the five steps' states. */
    ArchivesActivity openStep(int type) {
        return step(type).get();
    }

    ActivityController<ArchivesActivity> step(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchivesActivity.class)
                .putExtra("FRAGMNET_TYPE", type).putExtra("from", 2)
                .putIntegerArrayListExtra("statusList", new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0)));
        ActivityController<ArchivesActivity> page = Robolectric.buildActivity(ArchivesActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Submits the checklist (type 14) as the person does once every step is done: the agreement
     * ticked, commit, the location the phone reads, the authorisation accepted; the page then closes.
     */
    public static void submitChecklist(final ArchivesActivity page, AppDriver app) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf(locations).simulateLocation(here);
        app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Integer.valueOf(1).equals(page.findViewById(R.id.rl_video_item).getTag());
            }
        });
        click(page.findViewById(R.id.ll_archive_agree_checkbox));
        click(page.findViewById(R.id.archive_loan_commit));

        Intent locate;
        do { // the location reading the checklist asks for (other device-data starts are passed over)
            locate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (locate != null && locate.getIntExtra("do_type", 0) != 8);
        Robolectric.buildService(DeviceService.class, locate).create().startCommand(0, 1);
        if (!app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_authorization_ok) != null;
            }
        })) {
            throw new AssertionError("no authorisation dialog");
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_authorization_ok));
        if (!app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        })) {
            throw new AssertionError("checklist not submitted");
        }
    }

    static Fragment fragment(Activity page) {
        return ((ArchivesActivity) page).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Taps OK on the picker last shown (its wheels as they stand). */
    static void pickerOk() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.picker_ok));
    }

    static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Idles until the pages' requests have been answered and their replies handled. */
    void idle() {
        if (!app.settled()) {
            throw new AssertionError("requests still going");
        }
    }

    boolean until(Callable<Boolean> condition) {
        return app.idleUntil(condition);
    }

    /** Idles until a toast with this text shows. */
    boolean toasted(final String text) {
        return until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The five steps done at the stand-in over its API (each step's own test drives its page). */
    ProfileUser stepsDone() throws Exception {
        String token = "token=" + URLEncoder.encode(UserContext.token, "UTF-8") + "&";
        post(ApiUrls.SAVE_CARD_VIVO, token + "cardno=11010119900307123X&cardname=" + URLEncoder.encode("张三", "UTF-8")
                + "&posimageid=" + upload() + "&oppimageid=" + upload() + "&mediaIds=" + upload());
        post(ApiUrls.SAVE_BANK, token + "banknumber=6222020000000000001&phone=" + MOBILE);
        post(ApiUrls.SAVE_BANK, token + "banknumber=6222020000000000001&phone=" + MOBILE + "&platFlowNo=" + flow
                + "&validitycode=" + app.server.lastSmsCode(MOBILE));
        post(ApiUrls.SAVE_ADDRESS, token + "addrarea=110101&companyarea=110101&addr=abcde&companyaddr=abcde&companyname=abcde");
        post(ApiUrls.SAVE_CONTACT, token + "family=a%2613800000001&friend=b%2613800000002&colleague=c%2613800000003");
        post(ApiUrls.SAVE_MEDIA, token + "mediaid=" + upload());
        return this;
    }

    private String flow;

    private String upload() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + ApiUrls.UPLOAD_FILE).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        OutputStream out = c.getOutputStream();
        out.write(("--b0\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + UserContext.token
                + "\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\njpeg\r\n--b0--\r\n")
                .getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONObject("data").getString("id");
    }

    void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        if (body.startsWith("{") && new JSONObject(body).optInt("code") == 1220015) {
            flow = new JSONObject(body).getString("msg");
        }
    }

    void stop() {
        app.server.stop();
    }
}
