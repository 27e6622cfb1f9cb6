/*
 * Shows the home screen for a user whose application is not approved, choosing one status panel
 * from homeStatusInfo.fefuse and, in several states, loading a remote page into an embedded
 * WebView. onCreateView inflates the layout once, findViews wires the widgets and the WebView, and
 * updateStatus then picks the panel, fills the per-item correction rows and sets the url field
 * before calling loadPage or handleReapply. The url field and the loadError flag are shared by
 * loadPage, the WebView callbacks, the reload click and onResume, which together move the screen
 * between the loading layer, the error view and the visible page. Item results are kept as a
 * status list with one entry per item, which is handed to ArchivesActivity. Account closing is
 * limited per day through CloseAccountRecord and a countdown timer that keeps the close button
 * disabled.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.dao.CloseAccountRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.ErrorInfoCache;
import com.taldania.finance.model.ErrorInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.utils.WebBridge;
import com.taldania.finance.view.NoNetRefreshView;
import com.taldania.finance.view.NoticeMarqueeView;
import com.taldania.finance.view.TemplateItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every wired view's click goes through onClick below, which switches on the view id; findViews
 * registers this fragment as the listener.
 */
public class UnapprovedFragment extends BaseHomeFragment implements View.OnClickListener {

    // 顶部区域
    private ArrayList<LinearLayout> statusLayouts;
    private ImageView statusIcon;
    private TextView statusText;

    private TextView viewProgressButton;

    private LinearLayout supplementItem;

    private TemplateItemView idCardItem;
    private TemplateItemView bankItem;
    private TemplateItemView basicItem;
    private TemplateItemView contactItem;
    private TemplateItemView videoItem;

    private TextView modifyTip;
    private TextView applyOpenAccountButton;

    private LinearLayout modifyItem;

    private LinearLayout noChanceItem;

    private View refreshLayout;

    private ImageView loadAnimationView;
    private AnimationDrawable loadAnimation;
    /**
     * Set by showErrorView, by onPageStarted without network and by onReceivedError; cleared after
     * loadPage starts a load, by hideLoadingView and by the delayed reload. onResume and onMessage
     * retry only while it is true and url is non-empty.
     */
    private boolean loadError;

    private LinearLayout closeItem;

    // 用户主动注销成功
    private LinearLayout closeSuccessItem;

    // 用户主动注销失败
    private LinearLayout closeFailureItem;

    private TextView closeAccountButton;
    /**
     * Replaced by each call to startCloseTimer, from updateStatus and from saveCloseTime.
     */
    private CloseAccountTimer closeAccountTimer;

    private View rootView;
    private Activity activity;

    // 顶部轮播效果
    private NoticeMarqueeView noticeView;

    // 网络加载URL
    private String url;

    /**
     * Starts true and is only ever set to false, by updateItemStatus when a row is shown;
     * updateStatus reads it to choose between the modify panel and the supplement panel.
     */
    private boolean allItemsPassed = true;

    /**
     * Starts true and is set false by updateItemStatus when a shown row has a status other than 1;
     * it decides whether the reapply button is enabled and which supplement tips appear.
     */
    private boolean noModifyReason = true;

    /**
     * Shared extras for jumpToFirstUnapproved, filled by the fill-in-data click just before the
     * jump; openArchives builds its own bundle instead.
     */
    private Bundle argsBundle = new Bundle();

    /**
     * One entry per item in the order id card, bank, basic, contact, video; jumpToFirstUnapproved
     * reads indices 0 to 4, so the list needs at least five entries when that runs.
     */
    private ArrayList<Integer> templateStatusList = new ArrayList<Integer>();

    private WebView webView;
    private WebBridge webViewBridge;
    private NoNetRefreshView noNetView;

    private HomeService closeAccountApi;

    @Override
    protected void initViews() {
        // Fetched here and used by the close-account click to send the request.
        closeAccountApi = ServiceRegistry.get(HomeService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and populated only once per fragment instance; when the fragment's
        // view is recreated the cached root is reused, so findViews and updateStatus do not run
        // again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_unapproved, null);

            findViews();

            updateStatus();
        } else {
            // A View can have only one parent, so the cached root is detached from the old
            // container before it is returned; adding it while still attached would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void findViews() {
        // Each panel added to statusLayouts is one of the six panels that showOnly switches
        // between; widgets not added here are not touched by showOnly.
        statusLayouts = new ArrayList<LinearLayout>();

        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);

        viewProgressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressButton.setOnClickListener(this);

        supplementItem = (LinearLayout) rootView.findViewById(R.id.ll_supplement_item);
        statusLayouts.add(supplementItem);

        idCardItem = (TemplateItemView) rootView.findViewById(R.id.rl_id_card_item);
        idCardItem.setOnClickListener(this);
        // Item rows start hidden; updateItemStatus shows only the rows that need attention.
        idCardItem.setVisibility(View.GONE);

        bankItem = (TemplateItemView) rootView.findViewById(R.id.rl_bank_item);
        bankItem.setOnClickListener(this);
        bankItem.setVisibility(View.GONE);

        basicItem = (TemplateItemView) rootView.findViewById(R.id.rl_basic_item);
        basicItem.setOnClickListener(this);
        basicItem.setVisibility(View.GONE);

        contactItem = (TemplateItemView) rootView.findViewById(R.id.rl_contact_item);
        contactItem.setOnClickListener(this);
        contactItem.setVisibility(View.GONE);

        videoItem = (TemplateItemView) rootView.findViewById(R.id.rl_video_item);
        videoItem.setOnClickListener(this);
        videoItem.setVisibility(View.GONE);

        modifyTip = (TextView) rootView.findViewById(R.id.tv_modify_tip);

        applyOpenAccountButton = (TextView) rootView.findViewById(R.id.tv_apply_open_account);
        applyOpenAccountButton.setOnClickListener(this);
        applyOpenAccountButton.setVisibility(View.GONE);

        modifyItem = (LinearLayout) rootView.findViewById(R.id.ll_modify_item);
        statusLayouts.add(modifyItem);

        noChanceItem = (LinearLayout) rootView.findViewById(R.id.ll_no_chance_item);
        noChanceItem.setVisibility(View.GONE);
        statusLayouts.add(noChanceItem);

        refreshLayout = rootView.findViewById(R.id.rl_load_refresh);
        // The loading layer is visible and the WebView invisible from the start, so no part of the
        // page shows until hideLoadingView runs, or until showErrorView runs on failure.
        refreshLayout.setVisibility(View.VISIBLE);

        webView = (WebView) rootView.findViewById(R.id.web_view);
        webView.setVisibility(View.INVISIBLE);

        closeItem = (LinearLayout) rootView.findViewById(R.id.ll_close_item);
        closeItem.setVisibility(View.GONE);
        statusLayouts.add(closeItem);

        String tipsPattern = activity.getString(R.string.unapproved_user_tips_2);

        // A configured service line takes precedence over the bundled string, and either one fills
        // the pattern's placeholder through String.format. The result is parsed as HTML, so the
        // pattern or the line may carry markup.
        String tips = ConfigStore.getString("boc_customer_service_line");

        if (StringUtils.isEmpty(tips)) {
            tips = activity.getString(R.string.modify_mobile_boc_customer_service_line);
        }

        String closeTip = String.format(tipsPattern, tips);

        TextView tipTv = (TextView) rootView.findViewById(R.id.tv_close_account_tips);
        tipTv.setText(Html.fromHtml(closeTip));

        closeSuccessItem = (LinearLayout) rootView.findViewById(R.id.ll_close_success_item);
        closeSuccessItem.setVisibility(View.GONE);
        statusLayouts.add(closeSuccessItem);

        closeFailureItem = (LinearLayout) rootView.findViewById(R.id.ll_close_failure_item);
        closeFailureItem.setVisibility(View.GONE);
        statusLayouts.add(closeFailureItem);

        rootView.findViewById(R.id.tv_modify_baisc_info).setOnClickListener(this);
        closeAccountButton = (TextView) rootView.findViewById(R.id.tv_close_account);
        closeAccountButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_submit).setOnClickListener(this);

        rootView.findViewById(R.id.tv_i_know).setOnClickListener(this);

        noticeView = (NoticeMarqueeView) rootView.findViewById(R.id.notice_view);

        noNetView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        noNetView.setVisibility(View.GONE);
        // The reload control lives inside the error view; onResume and onMessage trigger it with
        // performClick to reuse the same retry path.
        noNetView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        loadAnimationView = (ImageView) rootView.findViewById(R.id.iv_load_animation);
        loadAnimationView.setVisibility(View.VISIBLE);

        // Runs last because it needs loadAnimationView and webView, both looked up above.
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the item status list saved under TEMPLATE_STATUS_FLAGS, replacing the one built
        // by updateStatus; with no saved value the current list is kept.
        ArrayList<Integer> statusFlags = AppSettings.getInstance().getObject("TEMPLATE_STATUS_FLAGS", ArrayList.class);
        if (statusFlags != null) {
            templateStatusList = statusFlags;
        }

        // In the closing state, today's CloseAccountRecord for this account, keyed by account id
        // and a yyyyMMdd day string, decides the button: five or more clicks today disable it, the
        // same limit checkCloseAccountLimit applies.
        if (homeStatusInfo != null && homeStatusInfo.fefuse != null && homeStatusInfo.fefuse.destroyflag) {
            List<CloseAccountRecord> recordList = CloseAccountRecord.find(CloseAccountRecord.class, "accountId = ? and day = ?", UserContext.getUser().getAccountId(), DateUtils.formatNow("yyyyMMdd"));

            if (recordList != null && recordList.size() > 0) {
                CloseAccountRecord record = recordList.get(0);

                if (record.clickCount >= 5) {
                    closeAccountButton.setEnabled(false);
                }
            }
        }

        // Retries a failed load when the screen comes back and the network is available again,
        // through the same reload click the error view uses.
        if (StringUtils.isNotEmpty(url) && loadError) {
            if (ActivityUtils.isNetworkAvailable(activity)) {
                noNetView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }

    private void initWebView() {
        // The animation is taken from the ImageView's drawable, so iv_load_animation must carry an
        // animation-list drawable or this cast fails.
        loadAnimation = (AnimationDrawable) loadAnimationView.getDrawable();

        // The bridge gets this fragment and the WebView; URLs on the custom scheme are routed to
        // it from shouldOverrideUrlLoading.
        webViewBridge = new WebBridge(activity, this, webView, null);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setDownloadListener(new DownloadStartListener());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        webView.requestFocus();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // With no network the page counts as failed at once: the error view shows and
            // loadError is set, so onPageFinished shows the error view again instead of revealing
            // the page.
            if (!ActivityUtils.isNetworkAvailable(activity)) {
                showErrorView();

                loadError = true;
            } else {
                loadAnimation.start();

                Logger.info(tag, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (loadError) {
                showErrorView();
            } else {
                // This checks the url field, not the loaded url. For pages under the API base URL
                // the loading layer stays up here, and hideLoadingView must be called for them to
                // appear.
                if (!UnapprovedFragment.this.url.startsWith(ApiUrls.getInstance().getBaseUrl())) {
                    hideLoadingView();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load failed, so a later onPageFinished keeps the error view instead of
            // hiding the loading layer.
            loadError = true;

            showErrorView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            boolean intercepted = false;

            // URLs on the custom scheme checked here go to the bridge, and the WebView does not
            // navigate; all others take the default behaviour, which lets the WebView load them.
            if (url.startsWith("hsinaif://")) {
                webViewBridge.handleUrl(url);

                intercepted = true;
            } else {
                intercepted = super.shouldOverrideUrlLoading(webView, url);
            }

            return intercepted;
        }

    };

    /**
     * Downloads are not done in-app: the URL is handed to an activity that handles ACTION_VIEW for
     * it, and a failure such as no matching activity is caught and logged.
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            } catch (Exception e) {
                Logger.info("dev", "下载失败");
            }
        }

    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };


    /**
     * Loads the url field only when it is non-empty and the network is up; either failing case
     * shows the error view, which sets loadError so onResume can retry. The field is overwritten
     * with its common-parameter version, and the reload click later loads that stored value as it
     * is. loadUrl returns before the page callbacks run, so clearing loadError afterwards still
     * lets them set it again.
     */
    private void loadPage() {
        if (StringUtils.isNotEmpty(url)) {
            if (ActivityUtils.isNetworkAvailable(activity)) {
                url = UrlUtils.appendCommonParams(url);
                Logger.debug(tag, "-->URL：" + url);
                webView.loadUrl(url);

                loadError = false;

                Logger.info(tag, url);
            } else {
                showErrorView();
            }
        } else {
            showErrorView();
        }
    }

    /**
     * Picks the screen state from homeStatusInfo.fefuse: destroyflag shows the closing panel,
     * isModify builds the correction rows, and otherwise a remote page is chosen and loaded. If
     * the info is missing it returns at once, leaving the loading layer from findViews on screen
     * and url empty.
     */
    private void updateStatus() {
        if (homeStatusInfo == null || homeStatusInfo.fefuse == null) {
            return;
        }

        if (homeStatusInfo.fefuse.destroyflag) {
            statusText.setText(R.string.unapproved_top_status_msg_2);
            showOnly(closeItem);

            // Restarts the close button countdown from the stored end time, so a wait begun
            // earlier still holds after the view is rebuilt.
            closeAccountTimer = startCloseTimer();
        } else if (homeStatusInfo.fefuse.isModify) {
            if (homeStatusInfo.fefuse.errorList != null && homeStatusInfo.fefuse.errorList.size() > 0) {
                List<ErrorInfo> errors = homeStatusInfo.fefuse.errorList;
                // Stays true only while no type 1 error has had a status other than 1 or a
                // message; type 6 uses it to decide whether to rewrite the id card row, so its
                // outcome depends on type 1 appearing earlier in the list.
                boolean isLiveBodyVerified = true;
                // Every item starts at 2; an error whose status is not 1 changes its item's entry
                // to 3.
                Map<Integer, Integer> statusMap = createDefaultStatusMap();

                for (ErrorInfo error : errors) {
                    if (error.type == 1) {
                        updateItemStatus(idCardItem, error.errorMsg, error.status);
                        if (error.status != 1) {
                            statusMap.put(1, 3);
                            isLiveBodyVerified = false;
                        }
                        if (!StringUtils.isEmpty(error.errorMsg)) {
                            AppSettings.getInstance().remove("IS_ID_CARD_FINISH");
                            isLiveBodyVerified = false;
                        }

                        // Errors are cached by slot: type 1 to 5 go into slots 0 to 4, and type 6
                        // goes into slot 5.
                        ErrorInfoCache.getInstance().putErrorInfo(0, error);
                    } else if (error.type == 2) {
                        updateItemStatus(bankItem, error.errorMsg, error.status);
                        if (error.status != 1) {
                            statusMap.put(2, 3);
                        }

                        ErrorInfoCache.getInstance().putErrorInfo(1, error);
                    } else if (error.type == 3) {
                        updateItemStatus(basicItem, error.errorMsg, error.status);
                        if (error.status != 1) {
                            statusMap.put(3, 3);
                        }

                        ErrorInfoCache.getInstance().putErrorInfo(2, error);
                    } else if (error.type == 4) {
                        updateItemStatus(contactItem, error.errorMsg, error.status);
                        if (error.status != 1) {
                            statusMap.put(4, 3);
                        }

                        ErrorInfoCache.getInstance().putErrorInfo(3, error);
                    } else if (error.type == 5) {
                        updateItemStatus(videoItem, error.errorMsg, error.status);
                        if (error.status != 1) {
                            statusMap.put(5, 3);
                        }

                        ErrorInfoCache.getInstance().putErrorInfo(4, error);
                    } else if (error.type == 6) {
                        // Type 6 has no row of its own and reports through the id card row. A
                        // message or a status other than 1 clears IS_LIVE_BODY_FINISH and fills
                        // the row if it is still hidden, and the row is also overwritten whenever
                        // the type 1 checks have passed so far.
                        if (!StringUtils.isEmpty(error.errorMsg) || error.status != 1) {
                            AppSettings.getInstance().remove("IS_LIVE_BODY_FINISH");
                            if (idCardItem.getVisibility() == View.GONE) {
                                updateItemStatus(idCardItem, error.errorMsg, error.status);
                            }
                        }
                        if (isLiveBodyVerified) {
                            updateItemStatus(idCardItem, error.errorMsg, error.status);
                        }
                        ErrorInfoCache.getInstance().putErrorInfo(5, error);
                    }
                }

                // The reapply button is enabled only when no shown row had a status other than 1.
                if (noModifyReason) {
                    applyOpenAccountButton.setEnabled(true);
                } else {
                    applyOpenAccountButton.setEnabled(false);
                }

                // If allItemsPassed is still true, updateItemStatus hid every row it touched. In
                // that case the modify panel or a reapply page is shown instead of the supplement
                // list.
                if (allItemsPassed) {
                    AppSettings.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);

                    showOnly(modifyItem);
                    applyOpenAccountButton.setVisibility(View.GONE);

                    if (homeStatusInfo.fefuse.twopiece) {
                        handleReapply();
                    } else { // 链接地址可能没有
                        if (StringUtils.isNotEmpty(homeStatusInfo.fefuse.reapplyh5url)) {
                            noticeView.setVisibility(View.GONE);
                            showOnly(noChanceItem);
                            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);

                            url = homeStatusInfo.fefuse.reapplyh5url;

                            // Example: page?x=1 gets &messtext=... and page gets ?messtext=...;
                            // maintip is URL-encoded so spaces or ampersands in it cannot break
                            // the query.
                            String urlSuffix = url.contains("?") ? "&" : "?"; // 判断URL后面是否有关键字 无：加?；有：加&
                            url += urlSuffix + "messtext=" + StringUtils.urlEncode(homeStatusInfo.fefuse.maintip); // encode编码消息内容

                            loadPage();
                        } else {
                            statusText.setText(R.string.unapproved_top_status_msg_5);
                        }
                    }
                } else {
                    AppSettings.getInstance().remove("IS_MODIFY_FOR_NO_REASON");

                    // Converts the map into the ordered list used by the item clicks; for example,
                    // a single bank error with a status other than 1 gives [2, 3, 2, 2, 2].
                    templateStatusList = getStatusList(statusMap);

                    showOnly(supplementItem);
                    applyOpenAccountButton.setVisibility(View.VISIBLE);

                    if (noModifyReason) {
                        statusText.setText(R.string.unapproved_top_status_msg_6);
                        statusIcon.setImageResource(R.mipmap.ic_dur_bli);

                        rootView.findViewById(R.id.tv_supplement_item_top_tips).setVisibility(View.GONE);
                        rootView.findViewById(R.id.tv_supplement_item_top_tips_split).setVisibility(View.VISIBLE);
                    } else {
                        statusText.setText(R.string.unapproved_top_status_msg_1);

                        rootView.findViewById(R.id.tv_supplement_item_top_tips).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.tv_supplement_item_top_tips_split).setVisibility(View.GONE);
                    }
                    noticeView.setVisibility(View.GONE);
                }
            } else {
                // isModify with no error list: the twopiece flag alone decides between the reapply
                // page and the modify panel.
                if (homeStatusInfo.fefuse.twopiece) {
                    handleReapply();
                } else {
                    showOnly(modifyItem);
                    applyOpenAccountButton.setVisibility(View.GONE);
                }
            }
        } else {
            // Not in modify mode: each path here sets url and ends at the shared loadPage call
            // below.
            if (homeStatusInfo.fefuse.needAskInLoan) {
                // 在途推荐问卷
                url = homeStatusInfo.fefuse.askIndexUrl;

                applyOpenAccountButton.setVisibility(View.GONE);

                rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
                showOnly(noChanceItem);
            } else {
                AppSettings.getInstance().put("IS_NOT_MODIFY", true);

                showOnly(noChanceItem);

                noticeView.setVisibility(View.GONE);
                applyOpenAccountButton.setVisibility(View.GONE);

                if (homeStatusInfo.fefuse.twopiece) {
                    rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);

                    // Example: applyurl page?id=7 with applytime 3 becomes page?id=7&applytime=3.
                    // applyurl must be non-null here because contains is called on it, and
                    // applytime is appended without encoding.
                    url = homeStatusInfo.fefuse.applyurl;
                    String urlSuffix = url.contains("?") ? "&" : "?";

                    url += urlSuffix + "applytime=" + homeStatusInfo.fefuse.applytime;
                } else { // 展示引流页面
                    rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);

                    // Clears the panel's margins for the diversion page; the cast assumes
                    // noChanceItem sits in a LinearLayout, and the null check covers a view with
                    // no layout params yet.
                    LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) noChanceItem.getLayoutParams();
                    if (llp != null) {
                        llp.setMargins(0, 0, 0, 0);
                        noChanceItem.setLayoutParams(llp);
                    }

                    url = homeStatusInfo.fefuse.diversionUrl;
                }
            }

            loadPage();
        }
    }

    /**
     * Reads the end time stored under close_account_time, the key saveCloseTime writes through
     * ConfigStore. Example: an end time 45000 ms ahead gives a started 45-second timer, which
     * disables the button on each tick and enables it at the finish. An end time already past
     * gives a 120-second timer that is created but never started, so the button's state is left as
     * it is.
     */
    private CloseAccountTimer startCloseTimer() {
        long endTime = CountdownUtils.getStoredTime("close_account_time");
        long timeLeft = endTime - System.currentTimeMillis();

        CloseAccountTimer timer;

        if (timeLeft > 0) {
            timer = new CloseAccountTimer(timeLeft, 1000);

            timer.start();
        } else {
            timer = new CloseAccountTimer(120000L, 1000);
        }

        return timer;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress: {// 登记进度
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 22);

                recordAction("AE00134"); // 查看登记进度
            }
            break;

            // resetStatusList sets every entry to 3, so jumpToFirstUnapproved always opens code 12
            // from this button.
            case R.id.tv_modify_baisc_info: {// 填补资料
                resetStatusList();
                AppSettings.getInstance().put("IS_MODIFY_FOR_NO_REASON", true);

                argsBundle.putInt("from", 3);
                argsBundle.putIntegerArrayList("statusList", templateStatusList);

                jumpToFirstUnapproved();

                recordAction("AE00130"); // 填补资料
            }
            break;

            // Shows the loading layer, then loads url after 500 ms. loadError is cleared just
            // before loadUrl so onPageFinished does not reopen the error view. The stored url is
            // loaded without going through loadPage again.
            case R.id.click_to_reload: {
                if (!ActivityUtils.isNetworkAvailable(activity)) {
                    showToastResource(R.string.base_no_network);
                    showErrorView();
                } else {
                    noNetView.startLoading();
                    showLoadingView();

                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadError = false;
                            webView.loadUrl(url);
                        }
                    }, 500);
                }
            }
            break;

            case R.id.tv_submit: {
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);

                recordAction("AE00133");
            }
            break;

            case R.id.rl_id_card_item: {// 身份证影像
                openArchives(12);

                recordAction("AE00135"); // 身份证影像-未审批档案
            }
            break;

            case R.id.rl_bank_item: {// 三方账户
                openArchives(9);

                recordAction("AE00136"); // 三方账户-未审批档案
            }
            break;

            case R.id.rl_basic_item: {// 基本情况
                openArchives(13);

                recordAction("AE00137"); // 基本情况-未审批档案
            }
            break;

            case R.id.rl_contact_item: {// 联系人
                openArchives(15);

                recordAction("AE00138"); // 联系人-未审批档案
            }
            break;

            case R.id.rl_video_item: {// 视频录制
                openArchives(16);

                recordAction("AE00139"); // 视频录制-未审批档案
            }
            break;

            case R.id.tv_apply_open_account: {// 再次申请
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                recordAction("AE00140"); // 再次申请
            }
            break;

            // checkCloseAccountLimit both checks and records the click; only when it allows the
            // click is the request sent and the button disabled. recordAction runs either way.
            case R.id.tv_close_account: {// 注销开户
                if (checkCloseAccountLimit()) {
                    showDialogRes(R.string.base_dialog_text_request);
                    closeAccountApi.closeAccount(0);

                    closeAccountButton.setEnabled(false);
                }
                recordAction("AE00131"); // 注销档案
            }
            break;

            // Moves from the success or failure panel back to the closing panel.
            case R.id.tv_i_know: {// 我知道了
                statusText.setText(R.string.unapproved_top_status_msg_2);
                showOnly(closeItem);

                recordAction("AE00132"); // 我知道了
            }
            break;

            default:
                break;
        }
    }

    /**
     * Shows the reapply page in the no-chance panel. With iscountdown it uses applyurl, falling
     * back to reapplyh5url when that is empty, shows maintip as the status text and stores load
     * type 1. Otherwise it uses reapplyh5url directly and stores 0. Both paths pass the flag and
     * maintip to UrlUtils.appendCountdownParams before loading.
     */
    void handleReapply() {
        if (homeStatusInfo.fefuse.iscountdown) {
            statusIcon.setImageResource(R.mipmap.ic_dur_bli);

            statusText.setText(homeStatusInfo.fefuse.maintip);
            modifyTip.setVisibility(View.GONE);
            noticeView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
            showOnly(noChanceItem);

            url = homeStatusInfo.fefuse.applyurl;

            if (StringUtils.isEmpty(url)) {
                url = homeStatusInfo.fefuse.reapplyh5url;
            }

            url = UrlUtils.appendCountdownParams(url, true, homeStatusInfo.fefuse.maintip);

            loadPage();

            AppSettings.getInstance().put("unapproved_again_load_type", 1);
        } else {
            noticeView.setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_top_tag).setVisibility(View.GONE);
            showOnly(noChanceItem);

            url = UrlUtils.appendCountdownParams(homeStatusInfo.fefuse.reapplyh5url, false, homeStatusInfo.fefuse.maintip);

            loadPage();

            AppSettings.getInstance().put("unapproved_again_load_type", 0);
        }
    }

    /**
     * Opens ArchivesActivity with the given code and a fresh bundle carrying from=3 and the
     * current status list; the item clicks use codes 12, 9, 13, 15 and 16.
     */
    void openArchives(int activityCode) {
        Bundle extras = new Bundle();

        extras.putInt("from", 3);
        extras.putIntegerArrayList("statusList", templateStatusList);

        FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, activityCode, extras);
    }

    /**
     * Keeps the close button disabled while it runs: each one-second tick disables it and onFinish
     * enables it. The logged value is the whole seconds remaining, rounded down.
     */
    private class CloseAccountTimer extends CountDownTimer {
        public CloseAccountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            closeAccountButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int second = (int) (millisUntilFinished / 1000);

            Logger.debug("UPP", "还剩：" + second + "秒");

            closeAccountButton.setEnabled(false);
        }
    }

    /**
     * Maps keys 1 to 5 to list indices 0 to 4; the map from createDefaultStatusMap always holds
     * all five keys.
     */
    ArrayList<Integer> getStatusList(Map<Integer, Integer> map) {
        ArrayList<Integer> statusList = new ArrayList<Integer>();

        statusList.add(map.get(1));
        statusList.add(map.get(2));
        statusList.add(map.get(3));
        statusList.add(map.get(4));
        statusList.add(map.get(5));

        return statusList;
    }

    /**
     * Clears and refills the same list object with five entries of 3, the value an item gets in
     * updateStatus when its error status is not 1.
     */
    void resetStatusList() {
        templateStatusList.clear();

        for (int i = 0; i < 5; ++i) {
            templateStatusList.add(i, 3);
        }
    }

    /**
     * Handles three message codes. The first carries a DynaCommonResult in msg.obj: with retcode
     * 200, the destroyflag in its data chooses the success panel (saving the new status through
     * HomeDataParser) or the failure panel, and any other retcode shows the server's msg. The
     * second shows a generic server error, and the third retries a failed page load through the
     * reload click.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);

        if (msg.what == 1610612757) {
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            if (response.retcode != 200) {
                showToast(response.msg);
            } else {
                ResultItem item = (ResultItem) response.data.get("data");

                boolean destroyflag = item.getBoolean("destroyflag");

                if (destroyflag) {
                    showOnly(closeSuccessItem);

                    statusText.setText(R.string.unapproved_top_status_msg_3);
                    statusIcon.setImageResource(R.mipmap.ic_dur_bli);

                    HomeDataParser.saveStatusDetails(homeStatusInfo, item);
                } else {
                    showOnly(closeFailureItem);

                    statusText.setText(R.string.unapproved_top_status_msg_4);
                    statusIcon.setImageResource(R.mipmap.ic_dur_poor);
                }
            }
        } else if (msg.what == 1610612758) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 6666666) {
            if (StringUtils.isNotEmpty(url) && loadError) {
                noNetView.findViewById(R.id.click_to_reload).performClick();
            }
        }
    }

    /**
     * Persists the new end time and starts a countdown from it, so the close button stays disabled
     * until then, including after view rebuilds that call startCloseTimer.
     */
    void saveCloseTime(long endTime) {
        ConfigStore.put("close_account_time", endTime);

        closeAccountTimer = startCloseTimer();
    }

    /**
     * Shows the given panel and hides every other panel in statusLayouts; passing a layout that is
     * not in that list hides them all.
     */
    void showOnly(LinearLayout selectedLayout) {
        for (LinearLayout layout : statusLayouts) {
            if (selectedLayout == layout) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works in two modes. While isDataing, each row passed here is shown with its own status and
     * message, allItemsPassed becomes false, and noModifyReason becomes false for a status other
     * than 1. Otherwise a row is hidden when its status is 1 or its message is empty; any other
     * row is shown with status 3 and its message, and both flags are cleared. Example: status 0
     * with an empty message hides the row outside isDataing but shows it while isDataing.
     */
    void updateItemStatus(TemplateItemView itemView, String msg, int status) {
        if (homeStatusInfo.fefuse.isDataing) {
            allItemsPassed = false;

            if (status != 1 && noModifyReason) {
                noModifyReason = false;
            }

            itemView.setVisibility(View.VISIBLE);
            itemView.setStatus(status, msg);
        } else {
            if (status == 1) {
                itemView.setVisibility(View.GONE);
            } else if (StringUtils.isEmpty(msg)) {
                itemView.setVisibility(View.GONE);
            } else {
                noModifyReason = false;
                allItemsPassed = false;

                itemView.setVisibility(View.VISIBLE);
                itemView.setStatus(3, msg);
            }
        }
    }

    /**
     * Opens the first item whose entry is not 2, in the order id card, bank, basic, contact,
     * video, with codes 12, 9, 13, 15 and 16. If all five entries are 2 it opens code 14 without
     * the bundle. Example: [2, 3, 2, 2, 2] opens code 9.
     */
    public void jumpToFirstUnapproved() {
        if (templateStatusList.get(0) != 2) {
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, argsBundle);
        } else if (templateStatusList.get(1) != 2) {
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 9, argsBundle);
        } else if (templateStatusList.get(2) != 2) {
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 13, argsBundle);
        } else if (templateStatusList.get(3) != 2) {
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 15, argsBundle);
        } else if (templateStatusList.get(4) != 2) {
            FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 16, argsBundle);
        } else {
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
        }

    }

    /**
     * Sets the default value 2 for each of keys 1 to 5, one key per item type.
     */
    Map<Integer, Integer> createDefaultStatusMap() {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(1, 2);
        map.put(2, 2);
        map.put(3, 2);
        map.put(4, 2);
        map.put(5, 2);

        return map;
    }

    /**
     * Allows at most five close clicks per account per day, recorded in CloseAccountRecord, with a
     * wait between them. The first click of a day creates a record with count 1. A later click is
     * refused when the count is already 5, or when now minus the stored end time is under 120000
     * ms. Example: a click at t=0 stores end time 120000; a click at 200000 gives 80000 and is
     * refused, while one at 240000 or later passes, raises the count and stores a new end time.
     * Each allowed click restarts the timer through saveCloseTime.
     */
    boolean checkCloseAccountLimit() {
        boolean isOk = true;

        String accountId = UserContext.getUser().getAccountId();
        String day = DateUtils.formatNow("yyyyMMdd");
        List<CloseAccountRecord> recordList = CloseAccountRecord.find(CloseAccountRecord.class, "accountId = ? and day = ?", accountId, day);

        if (recordList != null && recordList.size() > 0) {
            CloseAccountRecord record = recordList.get(0);

            if (record.clickCount >= 5) { // 防重复点击 <-- 当天只能点5次
                isOk = false;
            } else {
                long nowTime = System.currentTimeMillis();

                if (nowTime - record.endTime < 120000L) { // 防重复点击 <-- 每次点击完后需要等待
                    isOk = false;
                } else {
                    ++record.clickCount;
                    record.endTime = nowTime + 120000L;
                    record.update();

                    saveCloseTime(record.endTime);
                }
            }
        } else {
            long endTime = System.currentTimeMillis() + 120000L;
            CloseAccountRecord record = new CloseAccountRecord(accountId, day, 1, endTime);
            record.save();

            saveCloseTime(endTime);
        }

        return isOk;
    }

    /**
     * Used by the reload click: hides the error view and the page, and shows the loading image.
     */
    public void showLoadingView() {
        noNetView.stopLoading();

        refreshLayout.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        loadAnimationView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals the page and clears loadError. Within this class, onPageFinished calls it only for
     * URLs outside the API base URL.
     */
    public void hideLoadingView() {
        loadError = false;

        if (loadAnimation != null) {
            loadAnimation.stop();
        }

        refreshLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
    }

    /**
     * Every failure path in this class ends here. It sets loadError so onResume and the retry
     * message can reload later, and it stops the loading animation.
     */
    public void showErrorView() {
        loadError = true;

        refreshLayout.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.VISIBLE);
        noNetView.stopLoading();
        webView.setVisibility(View.INVISIBLE);
        loadAnimationView.setVisibility(View.GONE);

        if (loadAnimation != null) {
            loadAnimation.stop();
        }
    }
}
