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
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.utils.MoreCapPrefs;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.NoNetRefreshView;
import com.taldania.finance.view.NoticeMarqueeView;

public class HomeWebFragment extends BaseHomeFragment implements View.OnClickListener {

    // 主页面
    private WebView webView;
    // 网页助手
    private WebBridge webViewHelper;

    // 加载页面
    private View loadingView;
    // 网络异常
    private NoNetRefreshView noNetView;
    /**
     * Set by loadHomePage. It is empty when homeUrl is missing, and retries are only attempted
     * when it is non-empty.
     */
    private String currentUrl;
    // 加载动画
    private ImageView loadingAnimView;
    private View rootView;
    private AnimationDrawable loadingAnimation;
    /**
     * Set by every error path and cleared when a load is issued or content is shown.
     * onPageFinished, onMessage and onResume read it.
     */
    private boolean loadFailed = false;
    // 授信
    private ProfileApi creditInfoManager;
    private Activity activity;
    /**
     * Recorded in onPageStarted, so onPageFinished can decide whether to hide the overlay.
     */
    private String lastLoadedUrl;
    private NoticeMarqueeView noticeView;

    /**
     * Puts the view in its loading state: overlay and animation shown, error view hidden. It turns
     * on JavaScript, DOM storage and script-opened windows, and turns off zoom and form saving. It
     * also attaches the clients and WebBridge. It must run before loadHomePage, which uses webView
     * and the overlay views.
     */
    private void initWebView() {
        loadingView = rootView.findViewById(R.id.rl_load_refresh);
        loadingView.setVisibility(View.VISIBLE);
        // 加载动画
        loadingAnimView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadingAnimView.setVisibility(View.VISIBLE);
        // 网络错误
        noNetView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        noNetView.setVisibility(View.GONE);
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        // webview
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);

        // 滚动公告
        noticeView = (NoticeMarqueeView) rootView.findViewById(R.id.notice_view);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http resources inside an https page are refused.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 添加下载支持
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus();
        // 初始化js helper
        webViewHelper = new WebBridge(activity, this, webView, null);
        webViewHelper.setJumpFrom(6);
        // The animation is the image view's drawable. It is started here and again at each page
        // start.
        loadingAnimation = (AnimationDrawable) loadingAnimView.getDrawable();
        loadingAnimation.start();

    }

    /**
     * Without status info or with ismorecap false, it turns the notice view flag off and sends
     * nothing. Otherwise it submits seven stored profile answers and requests the notice list.
     */
    private void loadCreditInfo() {
        // moreCap测评
        if (homeStatusInfo == null || !homeStatusInfo.ismorecap) {
            ConfigStore.put("is_show_notice_view", false);
            return;
        }
        // 提交标签
        creditInfoManager.submitLoanProfile(ConfigStore.getString("time_jf_industry_type")
                , ConfigStore.getString("time_jf_job")
                , ConfigStore.getString("time_jf_loan")
                , ConfigStore.getString("time_jf_income_type")
                , ConfigStore.getString("time_jf_degree")
                , ConfigStore.getString("time_jf_marry_status")
                , ConfigStore.getString("time_jf_loan_type"));
        // 查询公告列表
        creditInfoManager.fetchNoticeList();

    }

    /**
     * A missing URL or no network shows the error view without loading anything. loadFailed is
     * cleared only once loadUrl has been issued.
     */
    public void loadHomePage() {
        currentUrl = UrlUtils.appendCommonParams(AppSettings.getInstance().getString("homeUrl"));
        if (!StringUtils.isNotEmpty(currentUrl)) {
            showLoadError();
            return;
        }
        if (!ActivityUtils.isNetworkAvailable(activity)) {
            showLoadError();
            return;
        }
        webView.loadUrl(currentUrl);
        loadFailed = false;
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // WebBridge sees every message before the cases below.
        webViewHelper.handleMessage(msg);
        switch (msg.what) {
            case 6666666:
                // Retries only when a URL exists and the last load failed.
                if (StringUtils.isNotEmpty(currentUrl) && loadFailed) {
                    noNetView.findViewById(R.id.click_to_reload).performClick();
                }
                break;
            case 268435486:
                Logger.info(tag, "tempid 回掉服务器正常");
                break;
            case 268435487:
                Logger.info(tag, "tempid 回掉服务器错误");
                break;
            case 268435494:
                // Refreshes the scrolling notice.
                noticeView.refresh();
                break;
        }

    }

    public void showLoadingState() {
        noNetView.stopLoading();
        loadingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadingAnimView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        creditInfoManager = ServiceRegistry.get(ProfileApi.class);
    }

    /**
     * The overlay stays up with the error view instead of the animation, and the animation is
     * stopped. The web view stays visible beneath it.
     */
    public void showLoadError() {
        loadFailed = true;
        loadingView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        webView.setVisibility(View.VISIBLE);
        loadingAnimView.setVisibility(View.GONE);

        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }


    /**
     * Hides the overlay and marks the load as good. For ismorecap users it broadcasts 666666, a
     * different id from the 6666666 handled in onMessage.
     */
    public void showWebContent() {
        loadFailed = false;
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);

        webView.setVisibility(View.VISIBLE);

        noNetView.stopLoading();
        if (homeStatusInfo != null && homeStatusInfo.ismorecap) {
            MessageBus.getInstance().broadcastEmpty(666666);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no network, it shows a toast and the error view. Otherwise it shows the loading
            // state and reloads after 500 ms.
            case R.id.click_to_reload:
                if (!ActivityUtils.isNetworkAvailable(activity)) {
                    showToastResource(R.string.base_no_network);
                    showLoadError();
                    return;
                }
                noNetView.startLoading();
                showLoadingState();
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadHomePage();
                    }
                }, 500);
                break;
        }
    }



    /**
     * Both overrides only defer to the default behaviour.
     */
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            lastLoadedUrl = url;
            // Marking the load failed here makes onPageFinished keep the error view up.
            if (!ActivityUtils.isNetworkAvailable(activity)) {
                showLoadError();
                loadFailed = true;
            } else {
                loadingAnimation.start();
                Logger.debug(tag, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadFailed) {
                showLoadError();
            } else if (StringUtils.isNotEmpty(lastLoadedUrl) && !lastLoadedUrl.startsWith(ApiUrls.getInstance().getBaseUrl())) {
                showWebContent();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            showLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            if (url.startsWith("hsinaif://")) {
                webViewHelper.handleUrl(url);
                result = true;
            } else if (ActivityUtils.interceptUrl(activity, url)) {
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }
    };

    /**
     * 下载处理器：交给外部应用打开下载链接
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            // The download URL is handed to an ACTION_VIEW intent. If startActivity throws, for
            // example because no app handles the URL, the exception is caught and logged.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                Logger.debug("DownloadHandler", "下载失败");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once, in this order: set up the WebView, load the page, then send profile data. On
        // later calls the cached view is detached from its old parent before being returned.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_home_web, null);
            initWebView();
            loadHomePage();
            loadCreditInfo();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries only once the network is back after a failed load.
        if (StringUtils.isNotEmpty(currentUrl) && loadFailed && ActivityUtils.isNetworkAvailable(activity)) {
            noNetView.findViewById(R.id.click_to_reload).performClick();
        }
        if (webViewHelper != null) {
            webViewHelper.onResume();
        }
        ((MainActivity) activity).setTranslucentStatus(!MoreCapPrefs.isMoreCapEnabled());
    }
}
