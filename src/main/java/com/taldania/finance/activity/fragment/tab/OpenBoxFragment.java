package com.taldania.finance.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.taldania.finance.R;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.NoNetRefreshView;

/**
 * 描述：搞钱页
 */
public class OpenBoxFragment extends BaseHomeFragment implements View.OnClickListener {


    private WebView webView;
    private AnimationDrawable loadAnimation;
    private ImageView loadAnimationView;
    private NoNetRefreshView errorView;
    private View loadRefreshLayout;

    private View rootView;

    /**
     * Cached result of getMoneyUrl, filled lazily from ConfigStore.
     */
    private String moneyUrl;
    private String url;
    /**
     * Holds the UserContext.token that was current when loadPage last started a load, not an
     * address; shouldReload compares it with the live token.
     */
    private String loadedUrl;
    /**
     * Last address reported by onPageStarted; onPageFinished uses it to tell pages under the API
     * base URL from all others.
     */
    private String currentUrl;

    private Activity activity;
    private WebBridge jsBridge;

    /**
     * Set by every failure path and by showError, and cleared when loadPage starts a load or
     * showWebView runs; onResume and onMessage retry only while it is true.
     */
    private boolean loadFailed = false;


    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // A failure recorded during this load takes priority over completion, so a failed page
            // keeps the error view instead of being uncovered.
            if (loadFailed) {
                showError();
            } else if (StringUtils.isNotEmpty(currentUrl) && !currentUrl.startsWith(ApiUrls.getInstance().getBaseUrl())) { // 这里是为了加载第三方页面,展示WebView
                // Only pages outside the API base URL are uncovered here; for a page under it,
                // this callback leaves the loading overlay as it is.
                showWebView();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the network check, so onPageFinished judges the address of this load
            // even when the load is about to be marked failed.
            currentUrl = url;
            if (!ActivityUtils.isNetworkAvailable(activity)) {
                showError();
                loadFailed = true;
                //网络异常
            } else {

                // Restarts the frame animation on every page start; only showError and showWebView
                // stop it.
                loadAnimation.start();
                Logger.debug(tag, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            loadFailed = true; // 网络错误
            showError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the request; there is no path that proceeds.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isParsed = false;
            // Bridge commands are handed to WebBridge, and returning true keeps WebView from
            // navigating; any other URL falls back to the default result, which lets WebView load
            // it itself.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                isParsed = true;
            } else {
                isParsed = super.shouldOverrideUrlLoading(view, url);
            }

            return isParsed;
        }
    };


    /**
     * Puts the views into the loading state (overlay and animation shown, error hidden),
     * configures the WebView, and wires its clients, the download listener and the bridge. It must
     * run before loadPage, which uses webView, and before any callback, since they use
     * loadAnimation and the other views.
     */
    private void initWebView() {
        loadRefreshLayout = rootView.findViewById(R.id.rl_load_refresh);
        loadRefreshLayout.setVisibility(View.VISIBLE);

        //加载动画
        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        //错误页面
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        //webview
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 取消表单数据的自动保存
        settings.setSaveFormData(false);
        //支持多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, WebView blocks mixed HTTP content on HTTPS pages by default;
            // compatibility mode allows part of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new DownloadStartListener());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        jsBridge = new WebBridge(activity, this, webView, null);
        jsBridge.setJumpFrom(6);

        // The drawable on the layout's ImageView must be an AnimationDrawable, or this cast
        // throws.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
    }

    /**
     * Reads the config only while the cached value is empty, so a missing key is looked up again
     * on every call.
     */
    private String getMoneyUrl() {
        if (StringUtils.isEmpty(moneyUrl)) {
            moneyUrl = ConfigStore.getString("get_money_url");
        }
        return moneyUrl;
    }

    /**
     * True whenever the token differs from the one captured at the last load, with empty counted
     * as a state of its own. Example: loadedUrl "abc" and token "xyz" give true; both empty give
     * false.
     */
    private boolean shouldReload() {
        return (StringUtils.isEmpty(loadedUrl) && StringUtils.isNotEmpty(UserContext.token))
                || (StringUtils.isNotEmpty(loadedUrl) && StringUtils.isEmpty(UserContext.token))
                || (StringUtils.isNotEmpty(loadedUrl) && StringUtils.isNotEmpty(UserContext.token)
                && !loadedUrl.equals(UserContext.token));
    }

    /**
     * 加载页面，无网络或地址为空时显示错误页
     */
    public void loadPage() {
        url = UrlUtils.appendCommonParams(getMoneyUrl());
        // An empty address or no network both end in the error view without touching the WebView.
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtils.isNetworkAvailable(activity)) {
                webView.loadUrl(url);
                // Captured only when a load really starts, so after a refused attempt shouldReload
                // still compares against the older token.
                loadedUrl = UserContext.token;
                // Cleared before the load runs; the WebViewClient callbacks set it again if this
                // load fails.
                loadFailed = false;
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Every message reaches the bridge first. Message code 6666666 also retries a failed load,
        // but only once a url has been built.
        jsBridge.handleMessage(msg);
        if (msg.what == 6666666 && StringUtils.isNotEmpty(url) && loadFailed) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }
    }


    /**
     * The WebView stays visible in every state; only the overlay, animation and error views
     * change.
     */
    public void showLoading() {
        errorView.stopLoading();
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets loadFailed itself, so callers don't need to.
     */
    public void showError() {
        loadFailed = true;
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
        webView.setVisibility(View.VISIBLE);
        loadAnimationView.setVisibility(View.GONE);

        if (loadAnimation != null) {
            loadAnimation.stop();
        }

    }

    public void showWebView() {
        loadFailed = false;

        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        // Hiding loadRefreshLayout is what uncovers the page; the error and animation views keep
        // their own visibility.
        loadRefreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload: {
                // Without network the retry is refused with a toast, and the error view is shown
                // again.
                if (!ActivityUtils.isNetworkAvailable(activity)) {
                    showToastResource(R.string.base_no_network);
                    showError();
                    return;
                }

                errorView.startLoading();
                showLoading();

                // loadPage runs 500 ms later on the WebView's handler, so the loading state is
                // drawn first; a second tap within that time queues another load.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                }, 500L);
                break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view is built once and reused when the view is recreated, so the WebView
        // keeps its page. On reuse it is detached from its old parent, because a view that still
        // has a parent cannot be added to a new container.
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initWebView();
            loadPage();

        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A token change since the last load, such as login or logout, reloads the page for the
        // new user.
        if (shouldReload()) {
            loadPage();
        }

        // Retries a load that failed earlier once the network is back. If shouldReload has just
        // started a load, loadFailed is false again and this step is skipped.
        if (StringUtils.isNotEmpty(url) && loadFailed && ActivityUtils.isNetworkAvailable(activity)) {
            errorView.findViewById(R.id.click_to_reload).performClick();
        }

        if (jsBridge != null) {
            jsBridge.onResume();
        }

    }

    /**
     * Hands any download the page starts to the system as an ACTION_VIEW intent for its address;
     * if starting the activity throws, the exception is only logged.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception ex) {
                Logger.debug("OpenBox", "下载失败");
            }
        }
    }

}
