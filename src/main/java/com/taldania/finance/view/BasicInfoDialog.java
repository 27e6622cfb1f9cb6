/*
 * Shows a web page in a dialog with no title bar, a close button, and a WebBridge that handles the
 * page's internal links. The constructor builds the views and then loads the URL, so initViews
 * must run first to create the WebView. setLayout sizes the window from the screen height and
 * applies the enter and exit animation.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.WebBridge;

public class BasicInfoDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private WebView webView;
    private ImageView closeButton;
    private String url;
    private Activity activity;
    private WebBridge jsBridge;
    private String tag = this.getClass().getSimpleName(); // 日志tag

    // 对话框高度占屏幕高度的比例
    private double widthRatio = 0.5;
    private double heightRatio = 0.1;

    public BasicInfoDialog(Context context, String url) {
        super(context, R.style.SystemDialog);
        this.url = url;
        // The context must be an Activity, or this cast throws. Both the bridge and the
        // screen-height lookup use it.
        this.activity = (Activity) context;
        this.initViews();
        this.loadPage();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_basic_info);
        this.setCancelable(true);
        // Both the back key and a tap outside close the dialog.
        this.setCanceledOnTouchOutside(true);
        // Uses the field defaults, which are already set because instance initializers run before
        // the constructor body.
        this.setLayout(this.widthRatio, this.heightRatio);

        this.titleView = (TextView) this.findViewById(R.id.dialog_title);
        this.closeButton = (ImageView) this.findViewById(R.id.iv_basic_info_close);
        this.closeButton.setOnClickListener(this);

        this.webView = (WebView) this.findViewById(R.id.wv_basic_info);
        // With JavaScript on, links the page triggers still pass through webClient below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(this.webClient);
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.requestFocus();

        this.jsBridge = new WebBridge(this.activity, this.webView);
    }

    void loadPage() {
        this.webView.loadUrl(this.url);
    }

    public void setLayout(double widthRatio, double heightRatio) {
        // A ratio outside (0, 1] falls back to the field default; for example, setLayout(1.5, 0.2)
        // uses 0.5 for its first ratio.
        if (widthRatio <= 0 || widthRatio > 1) {
            widthRatio = this.widthRatio;
        }

        if (heightRatio <= 0 || heightRatio > 1) {
            heightRatio = this.heightRatio;
        }

        Window window = this.getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();
        int height = ScreenUtils.getScreenHeight(this.activity);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen width, and its height is the screen height times the first
        // ratio: 0.5 on a 1920-pixel screen gives 960.
        wl.height = (int) (height * widthRatio);
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
    }

    void closeDialog() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basic_info_close:
                this.closeDialog();
                break;

        }

    }

    /**
     * WebViewClient对象
     */
    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself. URLs with the custom
            // scheme go to the bridge, URLs that ActivityUtils.interceptUrl accepts are consumed,
            // and only the rest get the default handling.
            boolean result = true;
            if (url.startsWith("hsinaif://")) { // 加载内部url
                BasicInfoDialog.this.jsBridge.handleUrl(url);
            } else if (ActivityUtils.interceptUrl(BasicInfoDialog.this.activity, url)) { // 跳转
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    };

    /**
     * WebChromeClient对象
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
    };
}
