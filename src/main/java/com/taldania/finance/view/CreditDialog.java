/*
 * Shows a web page in a dialog with no title bar and a single OK button that closes it; neither
 * the back key nor a tap outside closes it. A WebBridge receives the page's internal links. The
 * constructor builds the views before loading the URL, because loadPage needs the WebView.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.utils.WebBridge;

public class CreditDialog extends Dialog {
    private TextView titleView;
    private WebView webView;
    private TextView okButton;
    private String url;
    private Activity activity;
    private WebBridge jsBridge;

    public CreditDialog(Context context, String url) {
        super(context, R.style.SystemDialog);
        this.url = url;
        // The context must be an Activity, or this cast throws. The bridge and interceptUrl both
        // use it.
        this.activity = (Activity) context;
        this.initViews();
        this.loadPage();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_credit);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.findViewById(R.id.dialog_title);
        this.okButton = (TextView) this.findViewById(R.id.dialog_ok);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditDialog.this.closeDialog();
            }
        });

        this.webView = (WebView) this.findViewById(R.id.dialog_detail);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // webClient and chromeClient are already set here, because instance field initializers run
        // before the constructor body.
        this.webView.setWebViewClient(this.webClient);
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.requestFocus();

        // The bridge is tied to this WebView and handles the custom-scheme URLs routed to it
        // below.
        this.jsBridge = new WebBridge(this.activity, this.webView);
    }

    void loadPage() {
        this.webView.loadUrl(this.url);
    }

    void closeDialog() {
        this.dismiss();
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
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL. Custom-scheme URLs go to the
            // bridge, URLs that ActivityUtils.interceptUrl handles are consumed, and only the rest
            // get the default behaviour.
            boolean result = true;
            if (url.startsWith("hsinaif://")) { // 加载内部url
                CreditDialog.this.jsBridge.handleUrl(url);
            } else if (ActivityUtils.interceptUrl(CreditDialog.this.activity, url)) { // 跳转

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
