/*
 * Hosts a WebView inside a home tab that loads a configured page and switches between loading,
 * error and page overlays. loadPage builds the address from config and records the token and
 * sub-status it was loaded with, and the WebViewClient callbacks then decide which overlay shows.
 * The shared loadFailed flag, set by every error display, drives automatic retries from onResume
 * and onMessage. initWebView must run before any load, which onCreateView guarantees on first
 * inflation.
 */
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
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.NoNetRefreshView;

public class LimitFragment extends BaseHomeFragment implements View.OnClickListener{

    private View rootView;

    private Activity activity;

    //加载动画
    private View loadRefreshLayout;
    private AnimationDrawable loadAnimation;
    private ImageView loadAnimationView;

    //加载错误页面
    private NoNetRefreshView errorView;

    //webview
    private WebView webView;
    private WebBridge jsBridge;
    /**
     * Starts at 1, the same default shouldReload uses when homeStatusInfo is null, so a missing
     * status alone never forces a reload.
     */
    private int lastSubStatus = 1;

    private String upUrl;
    /**
     * Holds UserContext.token as it was at the last successful loadUrl call, not a URL;
     * shouldReload compares against it.
     */
    private String lastLoadedUrl; //上次加载时的token
    /**
     * True after any error display and reset only by loadPage or showWebState; onResume and
     * onMessage use it to retry through the reload button.
     */
    private boolean loadFailed = false;

    private String url;   //当前加载的页面地址

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String newTitle) {
            super.onReceivedTitle(view, newTitle);
        }

    };

    /**
     * Last address passed to onPageStarted, which can differ from url after redirects or in-page
     * navigation.
     */
    private String currentUrl;
    private WebViewClient viewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages under the API base URL never reach showWebState here, so the loading overlay
            // stays over them.
            if (loadFailed) {
                showErrorState();
            } else if (StringUtils.isNotEmpty(currentUrl) && !currentUrl.startsWith(ApiUrls.getInstance().getBaseUrl())) {
                showWebState();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the network check so onPageFinished judges the page that actually
            // started.
            currentUrl = url;
            if (ActivityUtils.isNetworkAvailable(activity)) {
                // loadAnimation is used without a null check, which holds only because initWebView
                // assigns it before loadPage first calls loadUrl.
                loadAnimation.start();
                Logger.debug(tag, url);
            } else {
                loadFailed = true;
                showErrorState();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error instead of proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            showErrorState();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean consumed;
            // Addresses with this scheme go to the bridge, and returning true stops the WebView
            // from navigating to them.
            if (url.startsWith("hsinaif://")) {
                jsBridge.handleUrl(url);
                consumed = true;
            } else {
                consumed = super.shouldOverrideUrlLoading(view, url);
            }
            return consumed;
        }

    };

    private void initWebView() {
        loadRefreshLayout = rootView.findViewById(R.id.rl_load_refresh);
        loadRefreshLayout.setVisibility(View.VISIBLE);
        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.setVisibility(View.GONE);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            /**
             * WebView加载https和http混合内容: 5.0以上允许https页面加载http图片, 不允许加载http脚本(5.0以下默认允许，5.0+默认禁止)
             */
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Downloads are not handled in the WebView; they are passed to another app through
        // ViewIntentDownloadListener.
        webView.setDownloadListener(new ViewIntentDownloadListener());
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();

        jsBridge = new WebBridge(activity, this, webView,null);
        jsBridge.setJumpFrom(7);
        // Assigned last, after the clients are set; the show methods check it for null because
        // they can be reached before this line.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();
    }

    private String getUpUrl() {
        // The config value is cached once non-empty; while it is empty or null it is reread on
        // every call.
        if (StringUtils.isEmpty(upUrl)) {
            upUrl = ConfigStore.getString("creditline_up_url");
        }
        return upUrl;
    }

    private boolean shouldReload() {
        int currentSubStatus = homeStatusInfo != null ? homeStatusInfo.subStauts : 1;
        // Reload when a token appeared, disappeared or changed since the last load, or the
        // sub-status changed; for example, lastLoadedUrl null with token "abc" returns true
        // through the first clause.
        return (StringUtils.isEmpty(lastLoadedUrl) && StringUtils.isNotEmpty(UserContext.token)) ||
                (StringUtils.isNotEmpty(lastLoadedUrl) && StringUtils.isEmpty(UserContext.token)) ||
                (StringUtils.isNotEmpty(lastLoadedUrl) && StringUtils.isNotEmpty(UserContext.token) && !lastLoadedUrl.equals(UserContext.token)) ||
                (lastSubStatus != currentSubStatus);
    }

    public void loadPage() {
        // An empty config value gives an empty url, which falls to the error state below.
        url = UrlUtils.appendCommonParams(getUpUrl());
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtils.isNetworkAvailable(activity)) {
                // loadUrl returns at once, so the bookkeeping below runs before any client
                // callback and can be overwritten by onReceivedError later.
                webView.loadUrl(url);
                lastLoadedUrl = UserContext.token;
                if (homeStatusInfo != null) {
                    lastSubStatus = homeStatusInfo.subStauts;
                }
                loadFailed = false;
            } else {
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        jsBridge.handleMessage(msg);
        // Only retries when a url was built and the last load failed, reusing the reload button's
        // path rather than calling loadPage directly.
        if (msg.what == 6666666 && StringUtils.isNotEmpty(url)) {
            if (loadFailed) {
                errorView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }

    public void showLoadingState() {
        errorView.stopLoading();
        loadRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    public void showErrorState() {
        // Setting the flag here means every error display, including the offline branch of
        // loadPage, qualifies for a later retry.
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

    public void showWebState() {
        loadFailed = false;
        if (loadAnimation != null) {
            loadAnimation.stop();
        }
        // Hiding the overlay layout hides the animation and error view with it.
        loadRefreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        errorView.stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_to_reload:
                if (!ActivityUtils.isNetworkAvailable(activity)) {
                    showToastResource(R.string.base_no_network);
                    showErrorState();
                } else {
                    // errorView's loading indicator runs until one of the show methods calls
                    // stopLoading.
                    errorView.startLoading();
                    showLoadingState();
                    // loadPage runs 500 ms later on the WebView's thread, so the loading overlay
                    // is drawn before the page load begins.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPage();
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initWebView and the first loadPage
        // run only once per fragment instance.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_open_box, null);
            initWebView();
            loadPage();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view that still has a parent cannot be added to a new container, so it is
                // detached before being returned again.
                parent.removeView(rootView);
            }
        }

        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // If loadPage runs here with network, it clears loadFailed, so the retry below fires only
        // when the reload did not happen or found no network.
        if (shouldReload()) {
            loadPage();
        }
        if (StringUtils.isNotEmpty(url)) {
            if (loadFailed) {
                if (ActivityUtils.isNetworkAvailable(activity)) {
                    errorView.findViewById(R.id.click_to_reload).performClick();
                }

            }
        }
        if (jsBridge!=null){
            jsBridge.onResume();
        }


    }

    private class ViewIntentDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                // Any failure, such as having no app to open the address, is caught and only
                // logged, so the WebView keeps running.
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("download", "下载失败");
            }
        }
    }

}
