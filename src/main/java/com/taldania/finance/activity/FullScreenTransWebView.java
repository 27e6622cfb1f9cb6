package com.taldania.finance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.NoNetRefreshView;

/**
 * 全屏透明的网页 (运营广告, JS的openFullWin). The page drives the loading and error views through
 * the bridge; the bridge's closeBackItem returns "exit" to the caller.
 */
public class FullScreenTransWebView extends BasicActivity implements View.OnClickListener {

    private WebView webView;
    private View loadingView;
    private NoNetRefreshView errorView;
    private WebBridge jsBridge;
    private String pageUrl;
    private boolean loadFailed;
    private boolean needRefresh;

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadFailed = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages of our own server close the loading view themselves (loadingClose).
            if (loadFailed) {
                showErrorView();
            } else if (!url.startsWith(ApiUrls.getInstance().getBaseUrl())) {
                hideLoadingView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            showErrorView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_trans_web);
        pageUrl = UrlUtils.appendCommonParams(getIntent().getStringExtra("url"));
        needRefresh = "true".equalsIgnoreCase(getIntent().getStringExtra("refresh"));

        loadingView = findViewById(R.id.pb_loading);
        errorView = (NoNetRefreshView) findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(webClient);
        jsBridge = new WebBridge(this, webView);

        if (!needRefresh) {
            refreshWeb();
        }
    }

    public void showLoadingView() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        errorView.stopLoading();
    }

    public void showErrorView() {
        loadFailed = true;
        loadingView.setVisibility(View.GONE);
        errorView.stopLoading();
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 重新加载页面
     */
    public void refreshWeb() {
        if (StringUtils.isNotEmpty(pageUrl) && ActivityUtils.isNetworkAvailable(this)) {
            showLoadingView();
            webView.loadUrl(pageUrl);
        } else {
            showErrorView();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.click_to_reload) {
            errorView.startLoading();
            refreshWeb();
        }
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        jsBridge.handleMessage(message);
        if (message.what == 6666666 && loadFailed) {
            refreshWeb();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            refreshWeb();
        }
        jsBridge.onResume();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsBridge.cancelWechatFollow();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
    }
}
