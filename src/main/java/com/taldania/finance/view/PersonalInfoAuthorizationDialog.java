/*
 * Dialog that shows a personal-information authorization agreement in a WebView and reports the
 * user's confirmation. The constructor builds the views and loads the agreement link with common
 * parameters added. When a page finishes loading, the page is marked loaded, and half a second
 * later a timer is started on the confirm button for the number of seconds in the agreement's time
 * field. Custom-scheme links go to WebBridge and other links may be taken over by ActivityUtils.
 * Close, cancel and confirm all go through closeDialog, which stops the timer before dismissing.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.model.PopupsAgreementInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.AgreeButtonTimer;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;

public class PersonalInfoAuthorizationDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private String tag = this.getClass().getSimpleName();

    private WebView webView;
    private TextView titleView;
    private ImageView closeView;
    private TextView confirmView;
    private WebBridge webBridge;
    /**
     * Source of the link, the title and the countdown seconds. A null value skips loading, so the
     * page never finishes and no timer starts.
     */
    private PopupsAgreementInfo agreementInfo;
    private OnAuthorizationListener listener;

    private double widthRatio = 0.75;
    /**
     * Stored as a double but set from a float literal, so it holds the float value nearest to
     * 0.10.
     */
    private double heightRatio = 0.10f;

    /**
     * webview加载完毕
     */
    private boolean pageLoaded = false;
    /**
     * Created by startCountDown, given the confirm view to update, and cleared by closeDialog.
     */
    private AgreeButtonTimer countDownTimer;

    public PersonalInfoAuthorizationDialog(Context context, PopupsAgreementInfo info) {
        super(context, R.style.SystemDialog);
        this.activity = (Activity) context;
        this.agreementInfo = info;
        initViews();
        loadContent();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_personal_info_authorization);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setSize(widthRatio, heightRatio);

        titleView = (TextView) findViewById(R.id.tv_title);
        closeView = (ImageView) findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        confirmView = (TextView) findViewById(R.id.tv_authorization_ok);
        confirmView.setOnClickListener(this);

        findViewById(R.id.tv_authorization_cancel).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wv_personal_info_authorization);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        webBridge = new WebBridge(activity, webView);
    }

    /**
     * 加载内容
     */
    void loadContent() {
        if (agreementInfo != null) {
            String link = agreementInfo.link;
            // Common app parameters are appended to the link before the WebView loads it.
            link = UrlUtils.appendCommonParams(link);
            webView.loadUrl(link);
            titleView.setText(agreementInfo.title);
        }
    }

    /**
     * Ratios outside (0, 1] fall back to the field defaults. The first ratio scales the window
     * height and the second sets the top offset under TOP gravity. For example, with a 2000 px
     * screen and the defaults 0.75 and 0.10, the window is 1500 px tall and starts 200 px from the
     * top.
     */
    public void setSize(double widRatio,
                        double heightRatio) {
        if (widRatio <= 0 || widRatio > 1) {
            widRatio = this.widthRatio;
        }
        if (heightRatio <= 0 || heightRatio > 1) {
            heightRatio = this.heightRatio;
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        int height = ScreenUtils.getScreenHeight(activity);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = (int) (height * widRatio);
        wl.gravity = Gravity.TOP;
        wl.y = (int) (height * heightRatio);
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    public void setOnAuthorizationListener(OnAuthorizationListener listener) {
        this.listener = listener;
    }

    /**
     * 销毁计时器，关闭对话框
     */
    void closeDialog() {
        if (countDownTimer != null) {
            // The timer is detached from the confirm view before it is cancelled, and the field is
            // nulled so a later startCountDown builds a new one.
            countDownTimer.setTextView(null);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        dismiss();
    }

    /**
     * <pre>
     *     desc   : 开始倒计时
     * </pre>
     */
    public void startCountDown(){
        // Any running timer is cancelled first. onPageFinished may fire more than once, and each
        // time it restarts the countdown instead of running two timers side by side.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The time field holds seconds and has to parse as a whole number, or Long.parseLong
        // throws. For example, "5" gives a 5000 ms timer ticking every 1000 ms on the confirm
        // view.
        if (pageLoaded && StringUtils.isNotEmpty(agreementInfo.time)) {
            long countDownTime = Long.parseLong(agreementInfo.time) * 1000;
            countDownTimer = new AgreeButtonTimer(countDownTime, 1000, confirmView);
            countDownTimer.start();
        }
    }

    /**
     * webview处理
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links in the app's custom scheme are handed to WebBridge and consumed. Anything else
            // is offered to ActivityUtils, and only if that declines does the WebView load it.
            if (url.startsWith("hsinaif://")) {
                webBridge.handleUrl(url);
                return true;
            }
            if (ActivityUtils.interceptUrl(activity, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            // The timer is delayed 500 ms and posted through the title view so that it runs on the
            // UI thread.
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountDown();
                }
            }, 500);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
    };

    public interface OnAuthorizationListener {
        void onConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_authorization_cancel:
                closeDialog();
                break;
            case R.id.tv_authorization_ok:
                // With no listener set, an OK tap neither confirms nor closes. With one set, the
                // listener runs before the dialog is closed.
                if (listener != null) {
                    listener.onConfirm();
                    closeDialog();
                }
                break;
        }
    }
}
