package com.taldania.finance.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.taldania.finance.R;
import com.taldania.finance.activity.FullScreenTransWebView;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.dao.CashPurposeRecord;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * WebActivity loads its page, and each hsinaif:// command the page sends runs its job and
 * answers the page through sendData; the full-screen page; a photo for a web form; share and save.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private MeSession session;
    private ActivityController<WebActivity> controller;
    private WebActivity web;
    private String page, loaded;

    @Before
    public void openPage() throws Exception {
        session = new MeSession().login();
        page = session.app.server.url() + "h5/help";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", page).putExtra("title", "帮助中心");
        controller = Robolectric.buildActivity(WebActivity.class, intent).create();
        web = controller.get();
        loaded = shadowOf(webView(web)).getLastLoadedUrl();
        controller.start().resume().visible();
    }

    @After
    public void stop() {
        session.stop();
    }

    private WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    /** The page navigates to a bridge command, as its script does. */
    private void send(Activity activity, String command) {
        WebView view = webView(activity);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, command));
    }

    /** Waits for the page to be answered with this value under this callback name. */
    private void answered(final Activity activity, final String value, final String callback) {
        final String js = "javascript:sendData('" + value + "','" + callback + "')";
        assertTrue(js, session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return js.equals(shadowOf(webView(activity)).getLastLoadedUrl());
            }
        }));
    }

    private static String q(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    @Test
    public void pageLoadsItsUrl() {
        assertTrue(loaded, loaded.startsWith(page + "?"));
        assertTrue(MeSession.texts(web.getWindow().getDecorView()).contains("帮助中心"));
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        final Boolean[] allowed = new Boolean[1];
        GeolocationPermissions.Callback answer = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        };
        WebChromeClient client = shadowOf(webView(web)).getWebChromeClient();
        client.onGeolocationPermissionsShowPrompt(page, answer);
        assertNull(allowed[0]); // asked first
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(Boolean.TRUE, allowed[0]);
        client.onGeolocationPermissionsShowPrompt(page, answer);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void openPages() throws Exception {
        send(web, "hsinaif://openWin?title=" + q("详情") + "&url=" + q(page + "/detail"));
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page + "/detail", opened.getStringExtra("url"));
        // a link given unescaped: the '=' of its own query lies in the url value
        send(web, "hsinaif://openWin?title=" + q("详情") + "&url=" + page + "/detail?id=1");
        assertEquals(page + "/detail?id=1", shadowOf(web).getNextStartedActivity().getStringExtra("url"));

        send(web, "hsinaif://openFullWin?url=" + q(page + "/full"));
        ShadowActivity.IntentForResult full = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(FullScreenTransWebView.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(9923, full.requestCode);
    }

    @Test
    public void dataRequestAnsweredWithTheServersReply() throws Exception {
        send(web, "hsinaif://requestData?callbackname=userBack&url=" + q(session.app.server.url() + ApiUrls.USER_INFO));
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(webView(web)).getLastLoadedUrl();
                return js.startsWith("javascript:sendData('{") && js.contains(MeSession.MOBILE) && js.endsWith("','userBack')");
            }
        }));
    }

    @Test
    public void smsCodesSentAndTheDialogTakesOne() throws Exception {
        send(web, "hsinaif://sendCode?callbackname=codeBack");
        answered(web, "true", "codeBack");
        assertNotNull(session.app.server.lastSmsCode(MeSession.MOBILE));

        // the authorisation dialog asks the page's SMS address for a code, the user types it in
        String smsUrl = session.app.server.url() + ApiUrls.SEND_SMS_CODE + "?mobile=" + MeSession.MOBILE + "&type=9";
        send(web, "hsinaif://authorizationSmsCode?callbackname=authBack&smsKey=web_auth&time=60&isFirstSend=true&url=" + q(smsUrl));
        final String first = session.app.server.lastSmsCode(MeSession.MOBILE);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return !first.equals(session.app.server.lastSmsCode(MeSession.MOBILE))
                        && shown.isShowing() && shown.findViewById(R.id.et_sms_code) != null;
            }
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String code = session.app.server.lastSmsCode(MeSession.MOBILE);
        ((EditText) dialog.findViewById(R.id.et_sms_code)).setText(code);
        dialog.findViewById(R.id.dialog_submit).performClick();
        answered(web, code, "authBack");
    }

    @Test
    public void borrowWithoutAWithdrawalPasswordAsksToSetOne() throws Exception {
        send(web, "hsinaif://borrowMoney?callbackname=borrowBack&borrowMoney=1000&periods=3&periodMount=1"
                + "&smsCode=123456&captype=1&purposeCode=01&feeAmt=50");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_set_password).performClick();
        Intent set = shadowOf(web).getNextStartedActivity();
        assertEquals(com.taldania.finance.activity.SecurityActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(21, set.getIntExtra("FRAGMNET_TYPE", 0));
    }

    @Test
    public void pickerAnswersTheChoice() throws Exception {
        send(web, "hsinaif://pickerViewShow?callbackname=pickBack&title=" + q("是否有房") + "&dataArr=" + q("[\"是\",\"否\"]"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        answered(web, "是", "pickBack");
    }

    @Test
    public void cashPurposePickerShowsOnceThePurposesAreStored() throws Exception {
        // no app config has come yet, so no purposes are stored: nothing to pick from
        send(web, "hsinaif://selectCashPurpose?callbackname=purposeBack");
        new CashPurposeRecord("1", "日常消费", 1).save();
        send(web, "hsinaif://selectCashPurpose?callbackname=purposeBack");
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.picker_ok).performClick();
        answered(web, "日常消费", "purposeBack");
    }

    /** The phone book: one contact, as the system contact picker hands it back. */
    public static class PhoneBook extends ContentProvider {
        static String number = "139 0013 9000";

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"李四", number});
            return cursor;
        }
    }

    @Test
    public void contactPickedFromThePhoneBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        send(web, "hsinaif://selectContactPerson?callbackname=contactBack");
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(111, pick.requestCode);
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String js = shadowOf(webView(web)).getLastLoadedUrl();
                return js.contains("李四") && js.contains("13900139000") && js.endsWith("','contactBack')");
            }
        }));
    }

    @Test
    public void contactRefusedWhenOwnNumberOrNotAMobile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        String[][] cases = {{MeSession.MOBILE, web.getString(R.string.contact_fragment_user_tips_1)},
                {"021-62345678", web.getString(R.string.contact_fragment_not_mobile_user_tips)}};
        for (String[] c : cases) {
            PhoneBook.number = c[0];
            send(web, "hsinaif://selectContactPerson?callbackname=contactBack");
            ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
            shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
            String js = shadowOf(webView(web)).getLastLoadedUrl();
            assertTrue(js, js.contains("\"errorMsg\":\"" + c[1] + "\"") && js.contains("\"phoneNumber\":\"\""));
        }
        PhoneBook.number = "139 0013 9000";
    }

    @Test
    public void shareCopiesTheLink() throws Exception {
        send(web, "hsinaif://share?title=" + q("好友借钱") + "&message=" + q("快来") + "&url=" + q(page + "/invite"));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page + "/invite", clipboard.getText().toString());
    }

    @Test
    public void valuesKeptAndGiven() throws Exception {
        send(web, "hsinaif://setValue?key=h5_step&value=3");
        send(web, "hsinaif://getValue?callbackname=valueBack&key=h5_step");
        answered(web, "3", "valueBack");
        send(web, "hsinaif://getLoginMobile?callbackname=mobileBack");
        answered(web, MeSession.MOBILE, "mobileBack");
    }

    @Test
    public void closeItemClosesThePage() {
        send(web, "hsinaif://closeItem");
        assertTrue(web.isFinishing());
    }

    @Test
    public void fullScreenPageLoadsAndClosesItsOpener() throws Exception {
        send(web, "hsinaif://openFullWin?url=" + q(page + "/full"));
        ShadowActivity.IntentForResult full = shadowOf(web).getNextStartedActivityForResult();
        ActivityController<FullScreenTransWebView> controller = Robolectric.buildActivity(FullScreenTransWebView.class, full.intent).create();
        FullScreenTransWebView fullPage = controller.get();
        assertTrue(shadowOf(webView(fullPage)).getLastLoadedUrl().startsWith(page + "/full?"));
        controller.start().resume().visible();
        send(fullPage, "hsinaif://closeBackItem");
        assertTrue(fullPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fullPage).getResultCode());
        shadowOf(web).receiveResult(full.intent, shadowOf(fullPage).getResultCode(), shadowOf(fullPage).getResultIntent());
        assertTrue(web.isFinishing());
    }

    /** The phone's media store: takes an inserted image, and scans a capture's file output in. */
    public static class MediaStoreFiles extends PhoneBook {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), null));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    /** The page's file input asks for this type; what the app gives back lands in the returned array. */
    private Uri[][] chooseFile(final String type) {
        final Uri[][] given = new Uri[1][];
        shadowOf(webView(web)).getWebChromeClient().onShowFileChooser(webView(web), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                given[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        return given;
    }

    @Test
    public void videoRecordedForAWebForm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        chooseFile("video/*");
        Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void photoPickedForAWebFormReturnsToThePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        File stored = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new FileOutputStream(stored));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final Uri[][] given = chooseFile("image/*");
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, photoPicked());
        assertNotNull(given[0]);
        assertEquals("content", given[0][0].getScheme());
        assertTrue(stored.length() > 0);
    }

    /** The photo picker's result: one photo chosen. */
    private static Intent photoPicked() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "form.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(1900, 2560, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        return new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos);
    }

    @Test
    public void photoPickedAfterFirstGrantingThePermissionsReturnsToThePage() throws Exception {
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        final Uri[][] given = chooseFile("image/*");
        // the permission dialog pauses the page; granted, the picker is started as the page resumes
        controller.pause();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        web.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ShadowActivity.IntentForResult picker = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, photoPicked());
        assertNotNull(given[0]);
    }

    @Test
    public void pictureSaved() throws Exception {
        send(web, "hsinaif://downPic?title=" + q("保存图片") + "&message=" + q("已保存到相册")
                + "&url=" + q(session.app.server.url() + BackendServer.FILES + "welcome"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_picture).performClick();
        // saved, the gallery's scanner is told of the file
        final Intent[] scan = new Intent[1];
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                        scan[0] = sent;
                    }
                }
                return scan[0] != null;
            }
        }));
        File[] saved = new File(AppState.Paths.dcimDir).listFiles();
        assertEquals(1, saved.length);
        assertEquals(Uri.fromFile(saved[0]), scan[0].getData());
        assertEquals(session.app.server.file("welcome").length, saved[0].length());
    }
}
