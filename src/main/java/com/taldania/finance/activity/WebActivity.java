/*
 * Hosts one web page in a WebView, taking its url, title, tag, source and flags from the launching
 * intent and loading it at once, or in every onResume when the refresh extra is "true". The
 * WebViewClient callbacks and the show* methods share loadFailed and currentUrl to switch an
 * overlay between a loading animation, an error view with a reload button, and hidden. Links with
 * the bridge scheme go to a WebBridge, which also receives handler messages, activity results,
 * permission results and resume events. A file upload from the page runs from onShowFileChooser
 * through a storage and camera permission check to a video capture or a photo picker. The chosen
 * Uri is passed back in onActivityResult, or null is passed in onResume when nothing was chosen.
 */
package com.taldania.finance.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldania.finance.R;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.DialogHelper;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.BitmapLoader;
import com.taldania.finance.utils.RateEntryChecker;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.CreditDialog;
import com.taldania.finance.view.NoNetRefreshView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class WebActivity extends BasicActivity implements View.OnClickListener {

    private WebView webView;
    private View loadRefreshView;
    private NoNetRefreshView errorView;
    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;
    private TextView headerTitleView;
    private TextView headerStepView;
    private WebBridge jsBridge;
    private String pageUrl;
    private String pageTitle;
    private String sourceFrom;
    private String pageTag;
    private String refreshFlag;
    private String currentUrl;
    private String acceptType;
    private boolean fullScreen;
    private boolean queryStatus;
    private boolean loadFailed = false;
    /**
     * -1 means no step action; updateStepButton and showRateStep set 1 to 5, and onClick turns the
     * value into the page that the header step button opens.
     */
    private int stepMode = -1;
    /**
     * When true, onCreate skips the first load and onResume loads the page on every resume, the
     * first one included.
     */
    private boolean needRefresh = false;
    /**
     * Set when the permission dialog sends the user to the app settings, so onResume can close
     * that dialog on return.
     */
    private boolean goToSettings = false;
    /**
     * onRequestPermissionsResult runs before the following onResume, so this flag stops onResume
     * from cancelling the upload callback that the just-opened chooser must answer.
     */
    private boolean resumingFromPermission = false;
    private Uri captureUri;
    private ValueCallback<Uri> uriCallback;
    /**
     * Upload callback waiting for an answer; it is cleared after delivery so a later onResume does
     * not answer it a second time with null.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    private AffirmCancelDialog permissionDialog;
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The page gets the location only when the user allows it, and only for this visit.
            final AffirmCancelDialog locationDialog = new AffirmCancelDialog(WebActivity.this);
            locationDialog.setMessageText(getString(R.string.web_location_prompt, origin));
            locationDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third argument false means the choice is not remembered, so the prompt
                    // comes back on the next request.
                    callback.invoke(origin, true, false);
                    locationDialog.dismiss();
                }
            });
            locationDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.invoke(origin, false, false);
                    locationDialog.dismiss();
                }
            });
            locationDialog.show();
            // The callback is answered later from the dialog buttons, not by this call.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Sets the activity title from the page; the header text view is set only in
            // findViews.
            setTitle(title);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
            uriArrayCallback = valueCallback;
            acceptType = fileChooserParams.getAcceptTypes()[0];
            requestFilePermission();
            // Returning true commits to calling the callback later, either with a file in
            // onActivityResult or with null in onResume.
            return true;
        }
    };
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A failed load keeps the error view up; otherwise the overlay is hidden here only for
            // pages outside the API base URL, and pages under it leave the overlay as it is.
            if (loadFailed) {
                showErrorState();
            } else if (StringUtils.isNotEmpty(currentUrl)
                    && !currentUrl.startsWith(ApiUrls.getInstance().getBaseUrl())) {
                showLoadedState();
            }

            Logger.debug(tag, "webView>>load>>finish");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded for the base URL check in onPageFinished.
            currentUrl = url;
            if (!ActivityUtils.isNetworkAvailable(WebActivity.this)) {
                showErrorState();
                loadFailed = true;
            } else {
                // start() is skipped while the animation runs, so repeated page starts from
                // redirects do not restart it.
                if (!loadAnimation.isRunning()) {
                    loadAnimation.start();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported error marks the whole load as failed, so onPageFinished shows the error
            // view, not the page.
            loadFailed = true;
            showErrorState();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Refuse pages whose certificate cannot be verified
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Bridge-scheme URLs are handed to the bridge and never loaded; returning true stops
            // the WebView from navigating.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            }

            if (url.startsWith("tel:")) {
                DialogHelper.showPhoneDialog(WebActivity.this, url);
                return true;
            }

            // interceptUrl returning true means it has handled the URL itself.
            if (ActivityUtils.interceptUrl(WebActivity.this, url))
                return true;

            // Every other URL is loaded by the WebView as usual.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Wraps the single Uri in an array for the newer callback. onActivityResult checks that at
     * least one callback is set before calling this, so the else branch runs only when uriCallback
     * is set.
     */
    private void deliverFileResult(Uri result) {
        if (uriArrayCallback != null) {
            Uri[] results = new Uri[]{result};
            uriArrayCallback.onReceiveValue(results);
            uriArrayCallback = null;
        } else {
            uriCallback.onReceiveValue(result);
            uriCallback = null;
        }
    }

    @Override
    protected void initViews() {
    }

    /**
     * The check ignores case, so "TRUE" and "true" both defer loading to onResume; any other value
     * keeps the load in onCreate.
     */
    private void readRefreshFlag() {
        if (StringUtils.isNotEmpty(refreshFlag)) {
            if (refreshFlag.equalsIgnoreCase("true"))
                needRefresh = true;
        }
    }

    private void initJsBridge() {
        // Needs webView and headerTitleView, so it must run after findViews.
        jsBridge = new WebBridge(this, webView, headerTitleView);
    }

    /**
     * Lets the layout extend under the status bar and hides the title bar; on KitKat and below the
     * container gets a 25dp top padding instead.
     */
    private void setupFullScreen() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            findViewById(R.id.layout_title_root).setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                findViewById(R.id.viewContainer).setPadding(0, ScreenUtils.dpToPx(this, 25), 0, 0);

        }
    }

    private void findViews() {
        // Starting state: overlay and animation visible, error view hidden until a load fails.
        loadRefreshView = findViewById(R.id.rl_load_refresh);
        loadRefreshView.setVisibility(View.VISIBLE);

        loadAnimationView = (ImageView) findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        errorView = (NoNetRefreshView) findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        errorView.setVisibility(View.GONE);

        findViewById(R.id.header_back).setOnClickListener(this);

        headerTitleView = (TextView) findViewById(R.id.header_title);

        // Without a title extra the header shows the app name.
        if (StringUtils.isEmpty(pageTitle)) {
            headerTitleView.setText(R.string.app_name);
        } else {
            headerTitleView.setText(pageTitle);
        }

        headerStepView = (TextView) findViewById(R.id.header_step);
        headerStepView.setOnClickListener(this);


        webView = (WebView) findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, pages loaded over https may load some http content in
            // compatibility mode.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (StringUtils.isNotEmpty(pageTag)) {
            // The "jfpdf" tag loads a bundled asset page (see onCreate), so file access and zoom
            // are turned on only for it.
            if (pageTag.equals("jfpdf") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccess(true);
                settings.setAllowFileAccessFromFileURLs(true);
                settings.setAllowUniversalAccessFromFileURLs(true);
                settings.setBuiltInZoomControls(true);
            }
        }

        webView.setDownloadListener(new DownloadStarter());
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        updateStepButton();
        // loadAnimation is used without a null check in onPageStarted, so it must be set before
        // loadPage runs; onCreate calls loadPage after this method.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
    }

    /**
     * Maps the tag to a step button label and stepMode, ignoring case. For example "mychest" gives
     * stepMode 1, and onClick then opens the income page tagged "income", whose own button gets
     * stepMode 2. A non-empty tag that matches none of these leaves stepMode at -1 and the
     * button's visibility unchanged.
     */
    private void updateStepButton() {
        if (StringUtils.isNotEmpty(pageTag)) {
            if (pageTag.equalsIgnoreCase("income")) {
                headerStepView.setVisibility(View.VISIBLE);
                headerStepView.setText(getString(R.string.detail_of_income));
                stepMode = 2;
            } else if (pageTag.equalsIgnoreCase("mychest")) {
                headerStepView.setVisibility(View.VISIBLE);
                headerStepView.setText(getString(R.string.my_in_come_lable));
                stepMode = 1;
            } else if (pageTag.equalsIgnoreCase("redBagDetails")) {
                headerStepView.setVisibility(View.VISIBLE);
                headerStepView.setText(getString(R.string.red_packet_lable));
                stepMode = 3;
            } else if (pageTag.equalsIgnoreCase("more")) {
                headerStepView.setVisibility(View.VISIBLE);
                headerStepView.setText(getString(R.string.more_fragment_title));
                stepMode = 5;
            }
        } else {
            headerStepView.setVisibility(View.GONE);
        }
    }

    private void openFileChooser() {
        Intent imageIntent;
        // A video accept type starts the camera under request code 1000, which onActivityResult
        // matches to deliver captureUri.
        if (acceptType.equals("video/*")) {
            imageIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            try {
                // When createVideoFile returns null, Uri.fromFile throws, the exception is caught
                // here, and captureUri keeps whatever value it had before.
                captureUri = Uri.fromFile(createVideoFile());
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // EXTRA_VIDEO_QUALITY 1 asks for high quality.
            imageIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(imageIntent, 1000);
        } else {
            // Both branches open the picker for one photo; the result comes back under
            // PhotoPicker.REQUEST_CODE.
            if (acceptType.equals("image/*")) {
                PhotoPicker.builder()
                        .setPhotoCount(1)// 选择上限
                        .start(WebActivity.this);
            } else {
                PhotoPicker.builder()
                        .setPhotoCount(1)// 选择上限
                        .start(WebActivity.this);
            }

        }
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be made. Otherwise it
     * returns a path in the public Movies folder named "VID_" plus a yyyyMMdd_HHmmss timestamp
     * plus ".mp4"; the file itself is not created here.
     */
    private File createVideoFile() {
        File image = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "samllVideo");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.d(tag, "failed to create directory");
                    return null;
                }
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String filename = "VID_" + timeStamp;
            image = new File(dir + File.separator + filename + ".mp4");
        }
        return image;
    }

    /**
     * loadFailed is cleared only after the load has started; an empty url or no network goes
     * straight to the error state.
     */
    public void loadPage() {
        if (StringUtils.isNotEmpty(pageUrl)) {
            if (ActivityUtils.isNetworkAvailable(this)) {
                webView.loadUrl(pageUrl);
                loadFailed = false;
                Logger.debug(tag, pageUrl);
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    /**
     * Every message reaches the bridge first; the codes below are then handled here as well.
     */
    @Override
    protected void onMessage(Message message) {
        if (jsBridge != null) {
            jsBridge.handleMessage(message);
        }

        if (message.what == 6666666) {
            // Retries through the reload button, and only after a failed load of a non-empty url.
            if (StringUtils.isNotEmpty(pageUrl) && loadFailed) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        } else if (message.what == 536870942) {
            if (StringUtils.isNotEmpty(sourceFrom)) {
                // Only an activity opened with "from" equal to "init" closes on this message.
                if (sourceFrom.equals("init"))
                    finish();
            }
        } else if (message.what == 666666 && jsBridge != null) {
            jsBridge.callJs("secondNews", "secondNews");
        }
    }

    /**
     * Turns the step button into the rate entry (stepMode 4) only when RateEntryChecker allows it;
     * the text color is set here as well.
     */
    public void showRateStep() {
        if (RateEntryChecker.isEnabled()) {
            headerStepView.setVisibility(View.VISIBLE);
            headerStepView.setText(getString(R.string.new_home_fragment_rate_label));
            headerStepView.setTextColor(Color.parseColor("#408dc8"));
            stepMode = 4;
        }
    }

    /**
     * Shows the overlay with its animation over the WebView and hides the error view, the state
     * used while a reload is pending.
     */
    public void showWebContent() {
        errorView.stopLoading();
        loadRefreshView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay stays visible but shows the error view, not the animation. loadAnimation is
     * null-checked because it is assigned only at the end of findViews.
     */
    public void showErrorState() {
        loadFailed = true;
        loadRefreshView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.VISIBLE);
        loadAnimationView.setVisibility(View.GONE);

        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }


    /**
     * Hides the whole overlay so the page shows, and clears loadFailed so onResume does not retry.
     */
    public void showLoadedState() {
        loadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        loadRefreshView.setVisibility(View.GONE);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        errorView.stopLoading();
    }

    public void showWithdrawPromote() {
        // The dialog URL comes from AppSettings under this key, read at the time of each call.
        String url = AppSettings.getInstance().getString("wathdrawpromoteurl");
        CreditDialog dialog = new CreditDialog(this, url);
        dialog.show();
    }

    /**
     * Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW, and a
     * failure such as no matching app is only logged.
     */
    private class DownloadStarter implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("dev", "下载失败");
            }
        }
    }

    /**
     * On Android M and later the result arrives in onRequestPermissionsResult under code 100. When
     * requestMissingPermissions returns false, both permissions are requested again through
     * ActivityCompat; when it returns true the chooser opens at once. Below M the chooser opens
     * directly, and an exception only shows a toast.
     */
    public void requestFilePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.requestMissingPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100);
            } else {
                openFileChooser();
            }
        } else {
            try {
                openFileChooser();
            } catch (Exception e) {
                Toast.makeText(this, "请打开相机拍照及读写内存卡的权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The bridge sees every result, including ones handled below.
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }

        // Code 9923 closes this page only when the result carries a true "exit" extra.
        if (requestCode == 9923 && data != null && data.getBooleanExtra("exit", false)) {
            finish();
        }
        // With no upload pending, or when the user cancelled, nothing is delivered here; a
        // callback left pending is answered with null in the onResume that follows.
        if (uriCallback == null && uriArrayCallback == null)
            return;
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) {
            if (data == null)
                return;

            // Only the first selected path is used, matching the picker limit of one photo.
            List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

            Logger.debug("photos", photos.get(0) + "," + Uri.parse(photos.get(0)));
            // The photo is decoded at reduced size to fit 950 by 1280, inserted into MediaStore,
            // and the content Uri of that new entry is what the page receives.
            Uri u = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                    BitmapLoader.decodeSampledBitmap(photos.get(0), 950f, 1280f),
                    null,
                    null));
            deliverFileResult(u);
        } else if (requestCode == 1000) {
            if (captureUri != null)
                deliverFileResult(captureUri);
        }
    }

    @Override
    public void onBackPressed() {

        // With the "goBack" tag the page handles back itself through the JS bridge, and the
        // activity never finishes from here.
        if (StringUtils.isNotEmpty(pageTag) && pageTag.equalsIgnoreCase("goBack")) {
            if (jsBridge != null)
                jsBridge.callJs("goBack", "goBack");
            return;
        }

        // WebView history comes before closing the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }

        // Any "from" extra, even an empty one, reopens MainActivity before this page finishes.
        if (sourceFrom != null) {
            UiUtils.startActivitySafely(this, MainActivity.class, null, true);
        }

        // && binds tighter than ||, so this is true for "register_open_account" in any case or for
        // "createPlanNew" exactly.
        if (pageTag != null && pageTag.equalsIgnoreCase("register_open_account")
                || (StringUtils.isNotEmpty(pageTag) && pageTag.equals("createPlanNew")))
            UiUtils.goToHome(this);
        ActivityUtils.hideSoftInput(this);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header back button takes the same path as the system back key.
            case R.id.header_back:
                onBackPressed();
                break;

            case R.id.header_step:
                // Step pages need a logged-in user; without one the login screen opens and nothing
                // else happens.
                if (!UserContext.isLoggedIn()) {
                    UiUtils.startActivitySafely(this, LoginActivity.class, null, false);
                    break;
                }
                Bundle bundle = new Bundle();
                String url = "";
                String title = "";
                // With stepMode -1 every branch is skipped, so the new page gets an empty url and
                // title. Only stepMode 1 passes tag "income" and refresh "true", so that page
                // loads in its onResume and shows its own income step button.
                if (stepMode == 1) {
                    url = ConfigStore.getString("myincome_url");
                    title = getString(R.string.my_in_come_lable);
                    bundle.putString("tag", "income");
                    bundle.putString("refresh", "true");
                } else if (stepMode == 2) {
                    url = ConfigStore.getString("income_list_url");
                    title = getString(R.string.detail);
                } else if (stepMode == 3) {
                    url = ConfigStore.getString("redbagdetail_list_url");
                    title = getString(R.string.red_packet_title);
                } else if (stepMode == 4) {
                    url = ConfigStore.getString("rate_calculate_url");
                    title = getString(R.string.new_home_fragment_rate_label);
                    trackEvent("AE00194");
                } else if (stepMode == 5) {
                    url = ConfigStore.getString("more_cap_more_protocol");
                    title = getString(R.string.more_protocol_lable);
                }

                bundle.putString("url", url);
                bundle.putString("title", title);
                UiUtils.startActivitySafely(this, WebActivity.class, bundle, false);

                break;

            case R.id.click_to_reload:
                // Without network the tap only shows a toast and keeps the error state.
                if (!ActivityUtils.isNetworkAvailable(this)) {
                    showToastResource(R.string.base_no_network);
                    showErrorState();
                    return;
                }
                errorView.startLoading();
                showWebContent();

                // The reload starts 500 ms later, while the error view shows its loading state.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                }, 500L);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Every extra is read before setupFullScreen and findViews, which use fullScreen,
        // pageTitle and pageTag.
        Intent from = getIntent();
        fullScreen = from.getBooleanExtra("isfull", false);
        pageUrl = UrlUtils.appendCommonParams(from.getStringExtra("url"));
        pageTitle = from.getStringExtra("title");
        sourceFrom = from.getStringExtra("from");
        pageTag = from.getStringExtra("tag");

        if (StringUtils.isNotEmpty(pageTag) && pageTag.equals("jfpdf"))
            pageUrl = "file:///android_asset/index.html?".concat(pageUrl);

        refreshFlag = from.getStringExtra("refresh");
        queryStatus = from.getBooleanExtra("queryStatus", false);

        setupFullScreen();
        findViews();

        readRefreshFlag();
        // Loads now unless the refresh flag moved loading to onResume.
        if (!needRefresh) {
            loadPage();
        }

        // Created after the first load has started.
        initJsBridge();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jsBridge is used without a null check because onCreate always sets it.
        jsBridge.cancelWechatFollow();
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 is storage and index 1 is camera, in the order of the request in
        // requestFilePermission.
        if (requestCode == 100) {
            if (grantResults.length == 0) return;
            boolean storagePass = true;
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                storagePass = false;
                // A permanent denial cannot be asked again, so the user is pointed to settings and
                // the chooser stays closed.
                if (PermissionUtils.isPermanentlyDenied(this, permissions[0])) {
                    showPermissionRationale(permissions[0]);
                    return;
                }
            }
            boolean cameraPass = true;
            if (grantResults.length > 1) {
                if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    cameraPass = false;
                    if (PermissionUtils.isPermanentlyDenied(this, permissions[1])) {
                        showPermissionRationale(permissions[1]);
                        return;
                    }
                }
            }
            // A denial that is not permanent asks again; when both permissions are granted the
            // chooser opens and onResume is told not to cancel the pending callback.
            if (!storagePass || !cameraPass) {
                PermissionUtils.requestMissingPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 100);
            } else {
                resumingFromPermission = true;
                openFileChooser();
            }
        }

        // The bridge receives every permission result, code 100 included.
        if (jsBridge != null) {
            jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void showMessageDialog(String content) {
        // The dialog is built once and reused, so later calls only change its message.
        if (permissionDialog == null) {
            permissionDialog = new AffirmCancelDialog(this);
            permissionDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's details page in the system settings; goToSettings lets
                    // onResume close the dialog when the user comes back.
                    Intent intent = UiUtils.getAppDetailsIntent(WebActivity.this);
                    startActivity(intent);
                    goToSettings = true;
                }
            });
        }
        permissionDialog.setMessageText(content);
        permissionDialog.show();
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    void showPermissionRationale(String permission) {
        // Write storage gets the storage text; any other permission gets the camera text, which is
        // then placed into the permission_dialog format.
        String content = permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") ? getString(R.string.permission_storage_dialog)
                : getString(R.string.permission_camera);
        content = String.format(getString(R.string.permission_dialog), content);
        showMessageDialog(content);
    }

    @Override
    public void finish() {
        super.finish();
        // After closing, a page opened with queryStatus sends the home update broadcast with value
        // 3.
        if (queryStatus)
            UiUtils.sendHomeUpdateBroadcast(WebActivity.this, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            loadPage();
        }
        // A chooser closed without a result has not answered the page, so null is sent to free the
        // upload; after a permission grant the freshly opened chooser is left alone.
        if (uriArrayCallback != null && !resumingFromPermission) {
            uriArrayCallback.onReceiveValue(null);
            uriArrayCallback = null;
        }
        if (uriCallback != null && !resumingFromPermission) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
        // Cleared here so only the single resume after a grant is skipped.
        resumingFromPermission = false;
        if (permissionDialog != null) {
            if (permissionDialog.isShowing() && goToSettings) {
                goToSettings = false;
                permissionDialog.dismiss();
            }
        }
        // Retries automatically when the last load failed and the network is available again.
        if (StringUtils.isNotEmpty(pageUrl) && loadFailed && ActivityUtils.isNetworkAvailable(this)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }

        if (jsBridge != null) {
            jsBridge.onResume();
        }

    }
}
