package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.WebBridge;

/**
 * 显示网页内容
 */
public class WebContentDialog extends Dialog {

    private String title;
    private String url;
    private TextView titleView;
    private ImageView cancelView;
    private WebView webView;



    /**
     * These are upper limits for setWindowSize only; the initial window size is not set from them.
     */
    private float maxWidthRatio = 0.8f;
    private float maxHeightRatio = 0.6f;
    private Window window;
    private Activity activity;

    /**
     * 网页交互处理
     */
    private WebBridge schemeHandler;
    /**
     * Initialized as a field, so it already exists when initView attaches it to the WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("hsinaif://")) {
                schemeHandler.handleUrl(url);
            } else if (!ActivityUtils.interceptUrl(activity, url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the request, so pages with certificate problems do not load.
            handler.cancel();
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {

    };

    public WebContentDialog(@NonNull Context context, String title, String url) {
        super(context, R.style.SystemDialog);

        this.title = title;
        this.url = url;
        // The context must be an Activity, for the bridge and the screen-size lookups; the cast
        // throws otherwise.
        this.activity = (Activity) context;
        initView();
        loadContent();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_content);
        // setCancelable is not called, so the back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
        window = getWindow();
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (ImageView) findViewById(R.id.iv_cancel);

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        webView.requestFocus();
        schemeHandler = new WebBridge(activity, webView);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void loadContent() {
        titleView.setText(title);
        webView.loadUrl(url);
    }

    /**
     * Ratios are capped but not floored, and zero or negative values pass through unchanged. For
     * example, a width ratio of 0.9 on a 1080 px wide screen is cut to 0.8, giving 864 px. A
     * height ratio of 0.5 on a 1920 px tall screen gives 960 px.
     */
    public void setWindowSize(float widthRatio, float heightRatio) {
        if (widthRatio > maxWidthRatio) {
            widthRatio = maxWidthRatio;
        }
        if (heightRatio > maxHeightRatio) {
            heightRatio = maxHeightRatio;
        }
        int width = (int) (ScreenUtils.getScreenWidth(activity) * widthRatio);
        int height = (int) (ScreenUtils.getScreenHeight(activity) * heightRatio);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);


    }

}
