/*
 * Dialog that shows a protocol page in a WebView with a title, an optional close icon and an
 * acknowledge button. A looping spinner covers the content from the time each page starts loading
 * until it finishes. Custom-scheme links go to WebBridge and others may be taken over by
 * ActivityUtils. The close icon and the acknowledge button each call their callback on
 * OnProtocolActionListener and then dismiss. The caller supplies the page through loadUrl and may
 * set the size through setSize.
 */
package com.taldania.finance.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.WebBridge;

/**
 * <pre>
 *     desc   : 协议详情
 * </pre>
 */

public class ProtocolWebDialog extends Dialog {
    private WebView webView;
    private ImageView closeIcon;
    private ImageView loadingIcon;
    private TextView titleView;
    private TextView knowView;
    private LinearLayout loadingLayout;
    private Activity activity;
    /**
     * Defaults for setSize and also its upper limits: 80% of screen width and 60% of screen
     * height.
     */
    private float widthRatio = 0.8f;
    private float heightRatio = 0.60f;
    /**
     * Stored by initViews so that setSize can change the window's attributes later.
     */
    private Window window;
    private ObjectAnimator rotateAnimator;
    /**
     * Has to be set before either button is tapped, since both click handlers call it without a
     * null check.
     */
    private OnProtocolActionListener listener;
    private WebBridge webBridge;
    private String title;


    public ProtocolWebDialog(@NonNull Context context,String title,boolean cancelVisible) {
        super(context, R.style.SystemDialog);
        this.title = title;
        activity = (Activity) context;
        initViews();
        applyTitle();
        setCancelVisible(cancelVisible);
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_protocol_web_content);
        setCanceledOnTouchOutside(false);
        window = getWindow();
        window.setWindowAnimations(R.style.dialog_enter_exit_style);
        closeIcon = (ImageView) findViewById(R.id.iv_cancel);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        titleView = (TextView) findViewById(R.id.tv_title);
        knowView = (TextView) findViewById(R.id.tv_know);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        webBridge = new WebBridge(activity, webView);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                ProtocolWebDialog.this.dismiss();
            }
        });
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onKnow();
                ProtocolWebDialog.this.dismiss();
            }
        });

        // One linear turn every 2000 ms, repeated without end until showLoading(true) cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(2000);
    }

    /**
     * Passing true stops the spinner, hides the loading layout and shows the WebView. Passing
     * false does the opposite.
     */
    private void showLoading(boolean show) {
        if (show) {
            rotateAnimator.cancel();
            loadingLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            rotateAnimator.start();
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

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
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abandon any page whose certificate fails.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page, including pages reached through links, brings the spinner back until
            // onPageFinished hides it.
            showLoading(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoading(true);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
    };

    void applyTitle() {
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Zero picks the default and anything above the default is capped at it. Values below the
     * default pass through unchanged. For example, (0.9, 0) on a 1080×2000 screen becomes 0.8 and
     * 0.6, giving a window of 864×1200 px.
     */
    public void setSize(float widthPercent, float heightPercent) {
        if (widthPercent == 0) {
            widthPercent = widthRatio;
        }
        if (heightPercent == 0) {
            heightPercent = heightRatio;
        }
        if (widthPercent > widthRatio) {
            widthPercent = widthRatio;
        }
        if (heightPercent > heightRatio) {
            heightPercent = heightRatio;
        }
        int width = (int) (ScreenUtils.getScreenWidth(activity) * widthPercent);
        int height = (int) (ScreenUtils.getScreenHeight(activity) * heightPercent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    public interface OnProtocolActionListener {
        void onKnow();

        void onCancel();
    }

    public void setOnProtocolActionListener(OnProtocolActionListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        // An empty URL is ignored, so the current page and the loading state stay as they are.
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }
    
    public void setCancelVisible(boolean visible) {
        // GONE takes the close icon out of the layout entirely, which leaves the acknowledge
        // button as the only way out besides back.
        closeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
