package com.taldania.finance.activity.fragment.home;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in account brought to a loan state through the stand-in's own flow (register, profile
 * steps and submit over HTTP, then the lender's staff), and logged in in the app.
 */
class LoanUser {

    static final String CASH_PASSWORD = "135790";
    static final String ID_NO = "11010119900307123X";

    final AppDriver app = new AppDriver();
    final String mobile = "139" + (10000000 + (int) (Math.random() * 89999999));
    String token;
    private ActivityController<MainActivity> main;

    /** Registered, every profile step done, the withdrawal password set, the application submitted. */
    LoanUser underReview() throws Exception {
        post(UiUtils.buildSignedParams(mobile).substring(app.server.url().length()));
        post(ApiUrls.CHECK_IMAGE_CODE, "username", mobile, "imgcode", app.server.imageCodeText(mobile));
        post(ApiUrls.SEND_SMS_CODE, "mobile", mobile, "type", "1");
        JSONObject reg = post(ApiUrls.REGISTER_BY_CODE, "username", mobile, "password", UiUtils.hashWithPrefix("abc12345"),
                "code", app.server.lastSmsCode(mobile));
        token = reg.getString("token");
        post(ApiUrls.SAVE_CARD_VIVO, "cardno", ID_NO, "cardname", "张三", "posimageid", upload(), "oppimageid", upload(),
                "mediaIds", upload());
        String flow = post(ApiUrls.SAVE_BANK, "banknumber", "6222020000000000001", "phone", mobile).getString("msg");
        post(ApiUrls.SAVE_BANK, "banknumber", "6222020000000000001", "phone", mobile, "platFlowNo", flow,
                "validitycode", app.server.lastSmsCode(mobile), "openprovince", "110000", "opencity", "110100");
        post(ApiUrls.SAVE_ADDRESS, "addrarea", "110101", "companyarea", "110101", "addr", "长安街1号", "companyname", "某公司");
        post(ApiUrls.SAVE_CONTACT, "family", "父亲&13800000001", "friend", "朋友&13800000002", "colleague", "同事&13800000003");
        post(ApiUrls.SAVE_MEDIA, "mediaid", upload());
        post(ApiUrls.SET_CASH_PASS, "cashpassword", UiUtils.hashWithPrefix(CASH_PASSWORD), "idcard6end", ID_NO.substring(12));
        ConfigStore.put("cashpass_flag", 1); // as DrawingsPasswordFragment keeps it once the password is set
        post(ApiUrls.SUBMIT_APPLY);
        UserInfo user = new UserInfo();
        user.token = token;
        user.mobile = mobile;
        user.accountId = reg.getJSONObject("data").getString("accountid");
        user.cashpassflag = 1;
        UserContext.saveUser(user);
        return this;
    }

    /** Approved by the staff with this credit line. */
    LoanUser approved(double creditLine) throws Exception {
        underReview();
        app.server.review(mobile, true, creditLine);
        return this;
    }

    /** A withdrawal of this amount over these periods applied for, not yet paid out. */
    LoanUser withdrawing(int amount, int periods) throws Exception {
        return withdrawing(amount, periods, "1");
    }

    /** isCharge 1: the service fee is taken from the amount paid out; 2: it is paid after the loan. */
    LoanUser withdrawing(int amount, int periods, String isCharge) throws Exception {
        approved(3000);
        post(ApiUrls.SEND_SMS_CODE, "mobile", mobile, "type", "9");
        post(ApiUrls.APPLY_LOAN, "applyamount", String.valueOf(amount), "cashpassword", UiUtils.hashWithPrefix(CASH_PASSWORD),
                "smscode", app.server.lastSmsCode(mobile), "periodnumber", String.valueOf(periods), "isCharge", isCharge);
        return this;
    }

    /** The loan paid out: bills to repay. */
    LoanUser repaying(int amount, int periods) throws Exception {
        return repaying(amount, periods, "1");
    }

    LoanUser repaying(int amount, int periods, String isCharge) throws Exception {
        withdrawing(amount, periods, isCharge);
        app.server.payOut(mobile, true);
        return this;
    }

    /** Days go by; the session has lapsed meanwhile, so the person logs in again. */
    void passDays(int days) throws Exception {
        app.server.passDays(days);
        token = post(ApiUrls.LOGIN_BY_PASS, "username", mobile, "password", UiUtils.hashWithPrefix("abc12345")).getString("token");
        UserInfo user = UserContext.getUser();
        user.token = token;
        UserContext.saveUser(user);
    }

    /** The app launched as a person starts it (launcher, first-run guide, MainActivity), and the home page it shows. */
    <T extends Fragment> T openHome(Class<T> page) {
        // The system's task list, with the app's MainActivity on top (Robolectric keeps none).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        if (main != null) { // the person left the app before
            main.pause().stop().destroy();
            main = null;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS); // the person allows it
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        if (init.findViewById(R.id.guide_account) != null) { // the first-run guide, read while the app config comes
            app.configLoaded();
            init.findViewById(R.id.guide_account).performClick();
        }
        return waitFor(next(MainActivity.class), page);
    }

    /** The next activity of this type the app starts, built as Android would; other starts are passed over. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> type) {
        final List<Intent> started = new ArrayList<>();
        final String name = type.getName();
        app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    started.add(intent);
                    if (intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                        return true;
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS); // the person waits (a splash advert)
                return false;
            }
        });
        Intent last = started.isEmpty() ? null : started.get(started.size() - 1);
        if (last == null || last.getComponent() == null || !name.equals(last.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started);
        }
        if (main != null && (last.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            main.pause().stop().destroy(); // the task is cleared for the new activity
            main = null;
        }
        if (type == MainActivity.class && main != null) { // singleTask: the running one gets the intent
            main.newIntent(last);
            shadowOf(Looper.getMainLooper()).idle();
            return type.cast(main.get());
        }
        ActivityController<T> built = Robolectric.buildActivity(type, last).setup();
        if (type == MainActivity.class) {
            main = (ActivityController<MainActivity>) built;
        }
        return built.get();
    }

    /** The page in this web activity navigates to the link (how a page sends the app its hsinaif:// commands). */
    static void pageOpens(WebActivity web, String link) {
        pageOpens((WebView) web.findViewById(R.id.web_view), link);
    }

    static void pageOpens(WebView view, String link) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the home page is of this type, and returns it. */
    <T extends Fragment> T waitFor(final MainActivity main, final Class<T> type) {
        app.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(AppDriver.homePage(main));
            }
        });
        app.settled(); // a reply still on its way may show the page again
        Fragment page = AppDriver.homePage(main);
        if (!type.isInstance(page)) {
            throw new AssertionError("home page " + (page == null ? null : page.getClass().getSimpleName())
                    + ", expected " + type.getSimpleName() + " (stand-in: " + app.server.status(mobile) + ")");
        }
        return type.cast(page);
    }

    /** Taps the visible view showing this text, as a person would, and lets short delays pass. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        tap(view);
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog shown last. */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Idles until the dialog shown last shows this text, and returns it. */
    View dialogShows(final String text) {
        if (!app.idleUntil(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), text) != null)) {
            throw new AssertionError("no dialog with " + text + (ShadowDialog.getLatestDialog() == null ? "" : " in " + texts(dialog())));
        }
        return dialog();
    }

    /** The popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the six digits into the withdrawal password dialog shown last. */
    static void typePassword(String password) {
        ((EditText) dialog().findViewById(R.id.et_pwd_real)).setText(password);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JSONObject post(String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("token=").append(token == null ? "" : token);
        for (int k = 0; k < kv.length; k += 2) {
            form.append('&').append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        String body = new String(read(c.getInputStream()), "UTF-8");
        if (!body.startsWith("{")) {
            return new JSONObject();
        }
        JSONObject reply = new JSONObject(body);
        if (reply.getInt("code") != 200 && reply.getInt("code") != 1220015) {
            throw new AssertionError(path + ": " + body);
        }
        return reply;
    }

    private String upload() throws Exception {
        String boundary = "b0undary";
        HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + ApiUrls.UPLOAD_FILE).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\njpeg\r\n--"
                + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8")).getJSONObject("data").getString("id");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
