/*
 * Runs the app's main screen: a title area, a bottom tab bar and a content frame that shows one of
 * four page fragments, where slot 0 is swapped among home-state pages. The current home status is
 * requested from the home service; a status result reaching onMessage goes to onHomeStatus, which
 * picks the home page through chooseHomeFragment and then switches tab according to pendingAction.
 * Broadcasts, push notifications, cached status and tab-refresh messages set pendingAction before
 * querying, and onHomeStatus resets it to -1 once the result is applied. The screen also handles
 * version-update and forced messages, location permission, operation ads and the welcome-ad
 * download, and coordinates them through shared AppSettings flags.
 */
package com.taldania.finance.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.taldania.finance.R;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.activity.fragment.home.SupplementInformationFragment;
import com.taldania.finance.activity.fragment.tab.LimitFragment;
import com.taldania.finance.activity.fragment.tab.MeFragment;
import com.taldania.finance.activity.fragment.tab.OpenBoxFragment;
import com.taldania.finance.activity.fragment.tab.TabFragment;
import com.taldania.finance.activity.fragment.tab.TitleFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.dao.AdvertRecord;
import com.taldania.finance.dao.ForceMsg;
import com.taldania.finance.dao.OperationsAdRecord;
import com.taldania.finance.dao.OperationsAdTipsRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.DownloadTask;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.HomeStatusHolder;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.TrackingHelper;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.GpsPermissionDialog;
import com.evsania.statissdk.tracking.StatisFacade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives tab clicks through onTabSelected and title clicks through onTitleRightClick, and relies
 * on the base activity's handler: getHandler for delayed work, sendEmptyMessage for internal
 * requests, and onMessage for both those requests and network results.
 */
public class MainActivity extends BasicFragmentActivity implements TabFragment.TabSelectCallback, TitleFragment.TitleCallback {

    /**
     * Page shown for tab 1; each status result, logout or reset message rebuilds it and then
     * writes it into fragments slot 0.
     */
    private BaseHomeFragment homeFragment;
    /**
     * Fixed order set in initFragments: 0 home page, 1 OpenBoxFragment, 2 LimitFragment, 3
     * MeFragment, so tab type n uses index n-1. handleNotify casts slots 1 and 3, so the order
     * must not change.
     */
    private ArrayList<BaseHomeFragment> fragments;
    /**
     * Set only by loadCachedHomeStatus and cleared on logout; onHomeStatus does not write it.
     */
    private HomeStatusInfo homeStatusInfo;
    /**
     * Makes the file restore in onWindowFocusChanged run at most once per activity instance.
     */
    private boolean firstFocus=true;

    private TabFragment tabFragment;// tab底部
    private TitleFragment titleFragment; //标题顶部

    /**
     * Argument passed to FragmentFactory when the home page is rebuilt outside a status result; it
     * starts at 1, message 10000 sets it to 41, and the logout paths set it back to 1.
     */
    private int homeType = 1;
    private HomeService homePresenter;// 首页网络请求
    private ProfileApi pushPresenter;// push网络处理类
    /**
     * Stops a second version check while one is running; handleNotify sets it and both
     * version-result messages clear it.
     */
    private boolean updateChecking = false;
    /**
     * Set only in checkAppUpdate for a promptRate of 0; while true, choosing tab 1 does not show
     * the operation ad.
     */
    private boolean updatePromptShown = false; // 版本升级是否已提示
    /**
     * Shared by handleBackPress and the exit dialog's key listener, so a press in either place
     * counts toward the two-second double-press window.
     */
    private long lastBackTime = 0L;
    /**
     * Values used: -1 none, 2/3/4 open that tab type, 5 and 7 open the home tab, 8 applies the
     * login jump chosen by the IS_*_LOGIN flags.
     */
    private int pendingAction = -1;// 查询首页状态后要执行的动作
    private AffirmCancelDialog locationDialog;
    private AffirmDialog offlineDialog;
    private AffirmDialog maintainDialog;
    /**
     * 0-based index into fragments written by onTabSelected; onMessage shows the operation ad
     * after a status result only while this is 0.
     */
    private int currentTab;
    /**
     * Simple class name of the home page last shown, which lets onTabSelected(1) skip replacing a
     * page that is already showing.
     */
    private String currentFragmentName = "";
    /**
     * Created once by checkLocationPermission; onResume dismisses it when GPS has been turned on
     * meanwhile.
     */
    private GpsPermissionDialog locationSettingsDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy. The int extra home_type picks the
     * action; when it is missing, -1 falls through to a plain status query.
     */
    private BroadcastReceiver homeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"com.taldania.finance.HOME_UPDATE_STATUS".equals(intent.getAction())) {
                return;
            }
            int type = intent.getIntExtra("home_type", -1);
            // Marks a pending login jump, so the next status result opens the tab recorded by the
            // IS_*_LOGIN flags in onHomeStatus.
            if (type == 8) {
                pendingAction = 8;
                queryHomeStatus();
                titleFragment.showRightIcon();
            } else if (type == 3) {
                queryHomeStatus();
                tabFragment.setSelectedTab(1);
                titleFragment.showRightIcon();
                showTitle(1, "");
            } else if (type == 12) {
                tabFragment.setSelectedTab(1);
                titleFragment.showRightIcon();
                showTitle(1, "");
                onTabSelected(1);
            } else if (type == 2) {
                sendEmptyMessage(20000);
                titleFragment.hideRightIcon();
            } else if (type == 4) {
                sendEmptyMessage(10000);
            } else if (type == 5) {
                sendEmptyMessage(30000);
            } else if (type == 7) {
                sendEmptyMessage(4444444);
            } else if (type == 9) {
                sendEmptyMessage(5555555);
            } else if (type == 10) {
                runOpenAction();
            } else if (type == 11) {
                runLoginAction();
            } else {
                queryHomeStatus();
            }
        }
    };

    /**
     * The two services fetched here are used by every query and push call, so they must be set
     * before queryHomeStatus or onMessage run.
     */
    @Override
    protected void initViews() {
        homePresenter = ServiceRegistry.get(HomeService.class);
        pushPresenter = ServiceRegistry.get(ProfileApi.class);
    }

    /**
     * Builds the four pages in the fixed slot order, then attaches title, home page and tab bar.
     */
    void initFragments() {
        fragments = new ArrayList<>();
        homeFragment = FragmentFactory.createHomeFragment(homeType);
        // Recorded so a later onTabSelected(1) sees the first home page as already shown.
        currentFragmentName = homeFragment.getClass().getSimpleName();
        fragments.add(homeFragment);
        fragments.add(new OpenBoxFragment());
        fragments.add(new LimitFragment());
        fragments.add(new MeFragment());
        // On this first call showTitle only creates and attaches the TitleFragment; the mode and
        // title arguments are not used.
        showTitle(1, "");
        replaceHomeFragment(fragments.get(0));
        showTabFragment();
    }

    /**
     * Used when the home page type is known without a status result, for example type 14 after a
     * status error. Slot 0 and the screen change only when the factory returns a page.
     */
    public void loadHomeFragment(int type) {
        homeFragment = FragmentFactory.createHomeFragment(type);
        if (homeFragment != null) {
            fragments.set(0, homeFragment);
            replaceHomeFragment(homeFragment);
            showTitle(1, "");
            tabFragment.setSelectedTab(1);
        }
    }

    /**
     * The first call only attaches a new TitleFragment; later calls push mode, title and
     * currentTab to it, so callers read titleFragment only after initFragments.
     */
    public void showTitle(int titleMode, String title) {
        if (titleFragment == null) {
            titleFragment = new TitleFragment();
            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved, instead of throwing.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_title, titleFragment)
                    .commitAllowingStateLoss();
        } else {
            titleFragment.setTitleMode(titleMode, title, currentTab);
        }
    }

    /**
     * Reuses one TabFragment instance and re-attaches it to frame_tab on each call.
     */
    public void showTabFragment() {
        if (tabFragment == null) {
            tabFragment = new TabFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_tab, tabFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Skipped while the activity is finishing, so late delayed tasks do not commit transactions.
     */
    public void replaceHomeFragment(Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_home, fragment)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Requires titleFragment to exist, so it works only after initFragments.
     */
    public void setTranslucentStatus(boolean isTranslucent) {
        titleFragment.setBottomLineVisible(isTranslucent);
    }

    /**
     * Does nothing when logged out, so a pendingAction set before this call waits until a later
     * status result arrives.
     */
    void queryHomeStatus() {
        if (UserContext.isLoggedIn()) {
            homePresenter.fetchHomeStatus(0, 1);
        }
    }

    /**
     * Used by onNewIntent for the tabType extra; only the tab bar is told, and the tab bar decides
     * what follows.
     */
    void selectTab(int tabType) {
        tabFragment.setCurrentTab(tabType);
    }

    /**
     * Saves the status three ways: subStauts under home_status, the whole object in
     * HomeStatusInfo.dat for onWindowFocusChanged, and the static holder for other screens. It
     * then rebuilds the home page and moves to the tab chosen by pendingAction.
     */
    public void onHomeStatus(HomeStatusInfo response) {
        ConfigStore.put("home_status", response.subStauts);
        UiUtils.writeObjectToFile(this, "HomeStatusInfo.dat", response);
        HomeStatusHolder.homeStatusInfo = response;
        chooseHomeFragment(response);
        // The new home page and the limit page in slot 2 both receive the same status object.
        homeFragment.setHomeStatusInfo(response);
        fragments.set(0, homeFragment);
        fragments.get(2).setHomeStatusInfo(response);
        // The login jump replaces the limit page with a fresh instance and consumes at most one
        // flag, checked in order home, get money, limit; with none set it opens the Me tab. Each
        // flag is removed so it applies once.
        if (pendingAction == 8) {// 登录后自动跳转
            pendingAction = -1;
            LimitFragment fragment = new LimitFragment();
            fragment.setHomeStatusInfo(response);
            fragments.set(2, fragment);
            if (AppSettings.getInstance().getBoolean("IS_HOME_LOGIN")) {
                AppSettings.getInstance().remove("IS_HOME_LOGIN");
                showTab(0, 1, true);
                showTitle(1, "");
            } else if (AppSettings.getInstance().getBoolean("IS_GET_MONEY_LOGIN")) {
                AppSettings.getInstance().remove("IS_GET_MONEY_LOGIN");
                showTab(1, 2, true);
                showTitle(2, getString(R.string.tab_mh_head_lable));
                titleFragment.hideRightIcon();
            } else if (AppSettings.getInstance().getBoolean("IS_LIMIT_LOGIN")) {
                AppSettings.getInstance().remove("IS_LIMIT_LOGIN");
                showTab(2, 3, true);
                showTitle(2, getString(R.string.tab_limit_lable));
                titleFragment.hideRightIcon();
            } else {
                showTab(3, 4, true);
                showTitle(2, getString(R.string.tab_me_label));
            }
        } else if (pendingAction == 5) {
            pendingAction = -1;
            showTab(0, 1, true);
        } else if (pendingAction == 7) {
            pendingAction = -1;
            showTab(0, 1, true);
        } else {
            // Codes 2 to 4 open that tab type at index code-1; for example, a tab refresh while on
            // index 1 sets 2, giving showTab(1, 2, false). Any other value, such as -1, shows the
            // home tab and refreshes the supplement title.
            if (pendingAction == 4) {
                showTab(3, 4, true);
            } else if (pendingAction == 2) {
                showTab(1, 2, false);
            } else if (pendingAction == 3) {
                showTab(2, 3, false);
            } else {// 显示首页
                showTab(0, 1, true);
                refreshSupplementTitle();
            }
            pendingAction = -1;
        }
        // Runs after navigation for every status, but acts only when the status asks for it.
        reportHomeStatus(response);
    }

    /**
     * fragment is the slot index, tabType the bar position 1..4, and isRedMsg shows or hides the
     * message icon. For example, showTab(2, 3, false) shows LimitFragment, selects tab 3, hides
     * the icon and sets the limit label in mode 2. Only tab 1 with a non-supplement page gets mode
     * 1 and an empty title.
     */
    private void showTab(int fragment, int tabType, boolean isRedMsg) {
        int titleMode = 2;
        replaceHomeFragment(fragments.get(fragment));
        tabFragment.setSelectedTab(tabType);
        if (isRedMsg) {
            titleFragment.showRightIcon();
        } else {
            titleFragment.hideRightIcon();
        }
        String title = "";
        if (tabType == 1) {
            if (fragments.get(0) instanceof SupplementInformationFragment) {
                title = getString(R.string.supplement_fragment_title);
            } else {
                title = "";
                titleMode = 1;
            }
        } else if (tabType == 2) {
            title = getString(R.string.tab_mh_head_lable);
        } else if (tabType == 3) {
            title = getString(R.string.tab_limit_lable);
        } else if (tabType == 4) {
            title = getString(R.string.tab_me_label);
        }
        showTitle(titleMode, title);
    }

    /**
     * Handles both internal requests and network results, dispatching on msg.what after the base
     * class has seen the message.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Rebuilds the home page as type 1 in slot 0 without putting it on screen, and clears the
        // statistics account.
        if (msg.what == 20000) {
            homeType = 1;
            homeFragment = FragmentFactory.createHomeFragment(homeType);
            if (homeFragment != null) {
                fragments.set(0, homeFragment);
            }
            StatisFacade.setAccount("", "");
        } else if (msg.what == 10000) {
            ConfigStore.put("home_status", 4);
            homeType = 41;
            homeFragment = FragmentFactory.createHomeFragment(homeType);
            if (homeFragment != null) {
                fragments.set(0, homeFragment);
                replaceHomeFragment(homeFragment);
                showTitle(1, "");
                tabFragment.setSelectedTab(1);
            }
        } else if (msg.what == 30000) {
            // The query result in onHomeStatus sends codes 5 and 7 to the home tab.
            pendingAction = 5;
            queryHomeStatus();
        } else if (msg.what == 4444444) {
            pendingAction = 7;
            queryHomeStatus();
        } else if (msg.what == 23) {
            // Re-queries only on retcode 200 with a data item whose isFinish is true; other
            // results are ignored.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                ResultItem data = (ResultItem) result.data.get("data");
                if (data != null && data.getBoolean("isFinish")) {
                    queryHomeStatus();
                }
            }
        } else if (msg.what == 1610612739) {// 首页状态码
            // A null status object is ignored entirely.
            HomeStatusInfo statusInfo = (HomeStatusInfo) msg.obj;
            if (statusInfo != null) {
                onHomeStatus(statusInfo);
                // When another activity is on top, IS_NEW_OPERATE_MESSAGE defers the ad until
                // onResume.
                if (currentTab == 0) {
                    // 检查是否有操作广告
                    if (isMainActivityTop()) {
                        showOperationAd();
                    } else {
                        AppSettings.getInstance().put("IS_NEW_OPERATE_MESSAGE",
                                true);
                    }
                }
            }
        } else if (msg.what == 1610612740) {// 首页状态码错误
            Logger.error("MainActivity", "--> 查询首页状态码错误");
            // Falls back to home page type 14 so the screen still has a page after a failed query.
            loadHomeFragment(14);
        } else if (268435467 == msg.what) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                // A null VersionInfo is read as already up to date. promptRate 0 or any value
                // other than -1 shows the dialog, with no count limit here, unlike checkAppUpdate;
                // -1 suppresses it.
                VersionInfo info = HomeDataParser.parseVersionInfo((ResultItem) result.data.get("data"));
                if (info == null) {
                    showToast("您已是最新版本，无需升级");
                } else {
                    if (info.promptRate == 0) {
                        showVersionUpdate(info);
                    } else if (info.promptRate != -1) {
                        showVersionUpdate(info);
                    }
                }
            } else {
                showToast(result.msg);
            }
            // Cleared on every version result, including a non-200 one, so a later SYSUPDATE can
            // check again.
            updateChecking = false;
        } else if (msg.what == 268435468) {
            showToastResource(R.string.base_server_error_tip);
            updateChecking = false;
        } else if (msg.what == 268435479) {
            pushPresenter.bindClientId();
        } else if (msg.what == 268435477) {
            Logger.debug("MainActivity", "--> 个推更新成功");
        } else if (msg.what == 268435478) {
            Logger.debug("MainActivity", "--> 个推更新失败");
        } else if (msg.what == 3333333) {
            // Codes 3333333 and 1111111 both pass onResume false, so cash and goods notices here
            // refresh visible pages but do not re-query.
            NotifyInfo info = (NotifyInfo) msg.obj;
            if (info != null) {
                handleNotify(info, false);
            }
        } else if (msg.what == 1111111) {
            NotifyInfo info = (NotifyInfo) msg.obj;
            if (info != null) {
                handleNotify(info, false);
            }
        } else if (msg.what == 1000007) {
        } else if (msg.what == 6666666) {// tab刷新
            // The tab bar index plus one gives the tab type used as pendingAction; for example,
            // index 2 gives 3, and the fresh status then opens the limit tab.
            pendingAction = tabFragment.getCurrentTab() + 1;
            queryHomeStatus();
        } else if (msg.what == 1000008) {
            // The permission request uses code 1, which onRequestPermissionsResult handles; with
            // the permission already granted the location service starts at once.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startLocationService();
            }
        } else if (msg.what == 8888888) { // push
            Object obj = msg.obj;
            // Only a String payload is sent back to the server; anything else is dropped.
            if (obj != null && obj instanceof String) {
                pushPresenter.sendPushCallback(obj.toString());
            }
        } else if (msg.what == 268435483) {
            Logger.debug("MainActivity", "push 回掉服务器错误");
        } else if (msg.what == 268435482) {
            Logger.debug("MainActivity", "push 回掉服务器正常");
        } else if (msg.what == 5555555) {
            // Shows the loading dialog before the request; this method does not dismiss it.
            createProgressDialog(R.string.base_dialog_text_loading);
            homePresenter.fetchUserLevel();
        } else if (msg.what == 24) {
        } else if (msg.what == 9999999) {// 刷新底部tab角标
            // The payload must be an Integer tab type 1..4 for reportTabRedDot.
            if (msg.obj != null && msg.obj instanceof Integer) {
                int typeId = (Integer) msg.obj;
                reportTabRedDot(typeId);
            }

        }
    }

    /**
     * Maps tab type 1..4 to its stored counter key and to the 0-based index passed to markRead.
     * count holds the stored counter. The counter is reset to 0 and the tab
     * marked read only while it is -1. An unknown type still reaches markRead with "0".
     */
    void reportTabRedDot(int tabType) {
        int count = -1;
        String key = "";
        switch (tabType) {
            case 1:
                count = AppSettings.getInstance().getInt("tabTopNum");
                // tabType is reused as the 0-based index sent to markRead, so after the switch it
                // no longer holds the caller's value.
                tabType = 0;
                key = "tabTopNum";
                break;
            case 2:
                count = AppSettings.getInstance().getInt("tabRichNum");
                tabType = 1;
                key = "tabRichNum";
                break;
            case 3:
                count = AppSettings.getInstance().getInt("tabAmountNum");
                tabType = 2;
                key = "tabAmountNum";
                break;
            case 4:
                count = AppSettings.getInstance().getInt("tabMyNum");
                tabType = 3;
                key = "tabMyNum";
                break;
            default:
                tabType = 0;
                break;
        }
        if (count == -1) {
            AppSettings.getInstance().put(key, 0);
            homePresenter.markRead(String.valueOf(tabType));
        }
    }


    /**
     * Checks run in order, and the first match sets the page type: status 2 with an error list
     * gives 5, status 4 with askStatus EXPIRED gives 20, statuses 10, 13 and 26 have their own
     * rules, and any other status uses the status itself as the page type.
     */
    void chooseHomeFragment(HomeStatusInfo statusInfo) {
        if (statusInfo.status == 2
                && statusInfo.fefuse != null
                && statusInfo.fefuse.errorList != null) {
            homeFragment = FragmentFactory.createHomeFragment(5);
        } else if (statusInfo.status == 4 && !StringUtils.isEmpty(statusInfo.askStatus) && statusInfo.askStatus.equals("EXPIRED")) {
            homeFragment = FragmentFactory.createHomeFragment(20);

        } else if (statusInfo.status == 10) {
            // Example: status 10, periodnum 3, not overdue gives page 27; periodnum 1 gives page
            // 10. Statuses 10 and 13 need a non-null repayment.
            if (statusInfo.repayment.periodnum > 1) {//是否为产品分期
                if (statusInfo.repayment.isoverdueing) {//是否逾期
                    homeFragment = FragmentFactory.createHomeFragment(28);
                } else {
                    homeFragment = FragmentFactory.createHomeFragment(27);
                }
            } else {
                homeFragment = FragmentFactory.createHomeFragment(10);
            }
        } else if (statusInfo.status == 13) {
            if (statusInfo.repayment.periodnum > 1) {
                if (statusInfo.repayment.isoverdueing) {
                    homeFragment = FragmentFactory.createHomeFragment(28);
                } else {
                    homeFragment = FragmentFactory.createHomeFragment(29);
                }

            } else {
                homeFragment = FragmentFactory.createHomeFragment(13);
            }
        } else if (statusInfo.status == 26) {
            // With subStauts 4, ASKING gives page 4, EXPIRED gives 20, and anything else gives
            // page 26.
            if (statusInfo.subStauts == 4) {
                if ("ASKING".equals(statusInfo.askStatus)) {
                    homeFragment = FragmentFactory.createHomeFragment(statusInfo.subStauts);
                } else if ("EXPIRED".equals(statusInfo.askStatus)) {
                    homeFragment = FragmentFactory.createHomeFragment(20);
                } else {
                    homeFragment = FragmentFactory.createHomeFragment(statusInfo.status);
                }
            } else {
                // The full-screen web page opens on top, with queryStatus set, while slot 0 still
                // gets the page for subStauts.
                if (statusInfo.isTempFull) {
                    String H5url = AppSettings.getInstance().getString("homeUrl");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", H5url);
                    bundle.putBoolean("isfull", true);
                    bundle.putBoolean("queryStatus", true);
                    UiUtils.startActivitySafely(this, WebActivity.class, bundle, false);
                    homeFragment = FragmentFactory.createHomeFragment(statusInfo.subStauts);
                } else {
                    homeFragment = FragmentFactory.createHomeFragment(statusInfo.status);
                }
            }
        } else {
            homeFragment = FragmentFactory.createHomeFragment(statusInfo.status);
        }
    }

    /**
     * info.status must be non-null. onResume is true only for the notice handled in onCreate;
     * there, cash and goods notices also re-query and record which tab to open when the status
     * returns.
     */
    void handleNotify(final NotifyInfo info, boolean onResume) {
        if (info.status.equals("OFFLINE")) {// 强制下线
            showOfflineDialog(info.desc);
        } else if (info.status.equals("MAINTAIN")) {
            showMaintainDialog(info.desc);
        } else if (info.status.equals("SYSUPDATE")) { // 升級
            Logger.debug("MainActivity", "--> update");
            // The flag blocks repeat SYSUPDATE notices until a version-result message clears it;
            // the check itself runs 500 ms later.
            if (!updateChecking) {
                updateChecking = true;
                Logger.debug("MainActivity", "--> search");
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushPresenter.checkVersion(0);
                    }
                }, 500);
            }
        } else if (info.status.equals("CASHSUCCESS")
                || info.status.equals("CASHFAIL")) {// 提款成功失败
            // Refreshes the Me page only while the bar is on index 3; the cast relies on slot 3
            // holding MeFragment.
            if (tabFragment.getCurrentTab() == 3) {
                Logger.info("MainActivity", "-->提款成功，刷新我的tab界面");
                ((MeFragment) fragments.get(3)).refreshUserViews();
            }
            if (onResume) {
                queryHomeStatus();
                pendingAction = 4;
            }
        } else if (info.status.equals("GETGOOD") ||
                info.status.equals("GOODUSABLE")) {
            // Reloads the page in slot 1 only while the bar is on index 1; the cast relies on that
            // slot holding OpenBoxFragment.
            if (tabFragment.getCurrentTab() == 1) {
                Logger.info("MainActivity", "-->提款成功，刷新有钱拿界面");
                ((OpenBoxFragment) fragments.get(1)).loadPage();
            }
            if (onResume) {
                queryHomeStatus();
                pendingAction = 2;
            }
        } else if (info.status.equals("CREDITPASSED")) {
            // Reuses message 4444444, so the next status result lands on the home tab; stored user
            // records are then cleared.
            sendEmptyMessage(4444444);
            UiUtils.clearUserRecords();
        } else if (info.status.equals("OFFLINEALL")) {// 强制所有端退出
            // Logs out locally, then sends the user to login and resets the home screen.
            UserContext.logout();
            logoutAndReset();
        } else if (info.status.equals("PUSH_MASS") || info.status.equals("OPT")) {//通用推送
            // An empty url is ignored; jumpInner "0" opens the url through UiUtils.openUrl, any
            // other value opens it in WebActivity.
            if (StringUtils.isNotEmpty(info.url)) {
                if ("0".equals(info.jumpInner)) {
                    UiUtils.openUrl(this, info.url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", info.url);
                    UiUtils.startActivitySafely(this, WebActivity.class, bundle, false);
                }
            }
        } else {
            // Unrecognised statuses only refresh the home status.
            queryHomeStatus();
        }
    }

    /**
     * Starts the login screen first and resets the home page 500 ms later, so the reset happens
     * behind the login screen.
     */
    void logoutAndReset() {
        startActivity(new Intent(this, LoginActivity.class));
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                homeType = 1;
                homeFragment = FragmentFactory.createHomeFragment(homeType);
                fragments.set(0, homeFragment);
                homeStatusInfo = null;
                replaceHomeFragment(homeFragment);
                tabFragment.setSelectedTab(1);
            }
        }, 500);

    }

    /**
     * initFragments must come first because later steps use titleFragment and tabFragment. A
     * stored NOTIFY_INFO (or else the intent's notifyInfo extra) is handled once and removed, and
     * in that case the initial status query, update check and device sync are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFragments();// 加载fragment
        checkLocationPermission();
        // Paired with the unconditional unregisterReceiver in onDestroy, so this call must stay on
        // the onCreate path.
        registerHomeReceiver();// 注册广播
        NotifyInfo info = AppSettings.getInstance().getObject("NOTIFY_INFO", NotifyInfo.class);
        if (info == null) {
            info = (NotifyInfo) getIntent().getSerializableExtra("notifyInfo");
        }
        if (info != null) {
            handleNotify(info, true);
            AppSettings.getInstance().remove("NOTIFY_INFO");
        } else {// 开始查询
            queryHomeStatus();
            checkAppUpdate(); // 检查更新
            startDeviceSync();
        }
        Logger.debug("MainActivity", " -->ScreenDensity：" + ScreenUtils.getDensity(this) +
                "，-->ScreenWidth：" + DefaultSettings.screenWidth + "，-->ScreenHeight：" + DefaultSettings.screenHeight);
        // Both run on every create, whichever branch above was taken.
        checkWelcomeAdvert();
        showForceMessage();
    }

    /**
     * Only the first stored ForceMsg is checked; it is shown when promptrate is 0 and content is
     * non-empty. Showing it sets IS_SYSTEM_UPDATE_SHOW, which then blocks version and operation-ad
     * dialogs.
     */
    void showForceMessage() {
        List<ForceMsg> forceMsgs = ForceMsg.listAll(ForceMsg.class);
        if (forceMsgs != null && forceMsgs.size() > 0) {
            ForceMsg forceMsg = forceMsgs.get(0);
            if (forceMsg.promptrate == 0 && StringUtils.isNotEmpty(forceMsg.content)) {
                showExitDialog(forceMsg.content, forceMsg.title);
            }
        }
    }

    /**
     * Clearing the static holder keeps a later MainActivity from reading this instance's status.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeUpdateReceiver != null) {
            unregisterReceiver(homeUpdateReceiver); //广播注销
        }
        HomeStatusHolder.homeStatusInfo = null; //清除缓存变量
        HomeStatusHolder.homeStatusCode = 0;
    }

    /**
     * Back is always consumed here and never reaches the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Example: a press at t=0 shows the tip because the gap from lastBackTime 0 is large; a press
     * at t=1500 ms exits; a press at t=2500 ms would show the tip again and restart the window.
     */
    private void handleBackPress() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackTime > 2000) {
            showToastResource(R.string.exit_app_tips);
            lastBackTime = curTime;
        } else {
            ToastUtils.cancel();
            AppSettings.getInstance().reset();
            StatisFacade.onAppExit();
            finish();
        }
    }

    /**
     * The tracking event is sent even when logged out; the message screen opens only for a
     * logged-in user.
     */
    @Override
    public void onTitleRightClick() {
        trackEvent("AE00023");
        if (UserContext.isLoggedIn()) {
            FragmentFactory.openActivity(this, MessageActivity.class, 2);
        }
    }

    /**
     * Tab types 1..4 map to currentTab 0..3. If the page for that tab is already in frame_home,
     * the method returns before the title changes. Tab 1 compares against currentFragmentName
     * because its page class varies; other tabs compare fixed class names. An unknown type leaves
     * currentTab 0 and shows slot 0 with an empty mode-2 title.
     */
    @Override
    public void onTabSelected(int tabType) {
        setTranslucentStatus(true);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        String title = "";
        int titleMode = 2;
        currentTab = 0;
        if (tabType == 1) {
            checkNotification();
            currentTab = 0;
            if (fragment != null && currentFragmentName.equals(fragment.getClass().getSimpleName())) {
                return;
            }
            // Recorded before the replace, so the next tab-1 click sees this page as current.
            currentFragmentName = fragments.get(currentTab).getClass().getSimpleName();
            titleFragment.showRightIcon();
            if (fragments.get(0) instanceof SupplementInformationFragment) {
                title = getString(R.string.supplement_fragment_title);
            } else {
                titleMode = 1;
                title = "";
            }
            // The operation ad flag is consumed only when no update prompt was shown in
            // checkAppUpdate.
            if (!updatePromptShown) {
                if (AppSettings.getInstance().getBoolean("IS_OPERATE_SHOW")) {
                    showOperationAd();
                    AppSettings.getInstance().remove("IS_OPERATE_SHOW");
                }
            }

        } else if (tabType == 2) {
            currentTab = 1;
            if (fragment != null && fragment.getClass().getSimpleName().equals("OpenBoxFragment")) {
                return;
            }
            // A non-empty title from DefaultSettings overrides the string resource; the same holds
            // for tabs 3 and 4.
            title = StringUtils.isNotEmpty(DefaultSettings.tab2Title) ? DefaultSettings.tab2Title : getString(R.string.tab_mh_head_lable);
            titleFragment.hideRightIcon();
        } else if (tabType == 3) {
            currentTab = 2;
            if (fragment != null && fragment.getClass().getSimpleName().equals("LimitFragment")) {
                return;
            }
            title = StringUtils.isNotEmpty(DefaultSettings.tab3Title) ? DefaultSettings.tab3Title : getString(R.string.tab_limit_lable);
            titleFragment.hideRightIcon();
        } else if (tabType == 4) {
            currentTab = 3;
            if (fragment != null && fragment.getClass().getSimpleName().equals("MeFragment")) {
                return;
            }
            title = StringUtils.isNotEmpty(DefaultSettings.tab4Title) ? DefaultSettings.tab4Title : getString(R.string.tab_me_label);
            titleFragment.showRightIcon();
        }
        showTitle(titleMode, title);
        replaceHomeFragment(fragments.get(currentTab));
    }


    /**
     * 检查更新
     */
    private void checkAppUpdate() {
        // Uses the VersionInfo cached in AppSettings; versionno must parse as an int, or
        // NumberFormatException leaves this method.
        Object obj = AppSettings.getInstance().get("UPDATE_VERSION_INFO");
        if (obj != null && obj instanceof VersionInfo) {
            VersionInfo info = (VersionInfo) obj;
            int versionNo = Integer.parseInt(info.versionno);
            if (versionNo > ActivityUtils.getVersionCode(this)) {
                // promptRate 0 shows on every start, -1 never shows, and n > 0 shows at most n
                // times in total through app_update_tip_count. Example: with 3, counts 0, 1 and 2
                // show, and count 3 stops.
                if (info.promptRate == 0) {
                    showVersionUpdate(info);
                    updatePromptShown = true;
                } else if (info.promptRate != -1) {
                    int count = ConfigStore.getInt("app_update_tip_count", 0);
                    if (count < info.promptRate) {
                        showVersionUpdate(info);
                        ConfigStore.put("app_update_tip_count", count + 1);
                    }
                }
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from GPS settings with GPS on closes the prompt and continues with the
        // permission check through message 1000008.
        if (ActivityUtils.isGpsEnabled(this)
                && locationSettingsDialog != null
                && locationSettingsDialog.isShowing()) {
            locationSettingsDialog.dismiss();
            sendEmptyMessage(1000008);
        }
        // The flag is consumed once, and the limit tab is selected in both the page area and the
        // tab bar.
        if (AppSettings.getInstance().getBoolean("IS_LIMIT_TO_TEMPLATE")) {
            AppSettings.getInstance().remove("IS_LIMIT_TO_TEMPLATE");
            onTabSelected(3);
            tabFragment.setSelectedTab(3);
        }
        // Applies a status saved elsewhere, then any pending notification query, then an operation
        // ad deferred by onMessage.
        loadCachedHomeStatus();// 查询本地保存的首页状态码
        checkNotification();
        if (AppSettings.getInstance().getBoolean("IS_NEW_OPERATE_MESSAGE")){
            AppSettings.getInstance().remove("IS_NEW_OPERATE_MESSAGE");
            showOperationAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain; if ActivityUtils.isAppInForeground returns false, the
        // status last written by onHomeStatus is applied from HomeStatusInfo.dat with whatever
        // pendingAction is current.
        if(hasFocus && firstFocus){
            firstFocus=false;
            if(!ActivityUtils.isAppInForeground(this)){
                Object obj = UiUtils.readObjectFromFile(this,"HomeStatusInfo.dat");
                if(obj != null && obj instanceof  HomeStatusInfo){
                    onHomeStatus((HomeStatusInfo) obj);
                }
            }
        }
    }

    /**
     * Only MeFragment and the home-state pages receive results, and only while shown in frame_home.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_home);
        if (fragment != null && (fragment.getClass().getSimpleName().equals("MeFragment") || fragment instanceof BaseHomeFragment)) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent.
        setIntent(intent);
        if (intent != null) {
            NotifyInfo notifyInfo = (NotifyInfo) intent.getSerializableExtra("notifyInfo");
            if (notifyInfo != null) {
                // Handled with onResume false, so cash and goods notices here do not re-query.
                handleNotify(notifyInfo, false);
            }
            int tabType = intent.getIntExtra("tabType", -1);
            Logger.debug("MainActivity", "tabType=" + tabType);
            // A missing tabType extra reads as -1 and leaves the tab unchanged.
            if (tabType != -1) {
                selectTab(tabType);
            }
        }
        loadCachedHomeStatus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, as when the request is interrupted, is ignored. Every non-empty result
        // also goes to the Me page in slot 3, whatever the request code.
        if (grantResults.length != 0) {
            fragments.get(3).onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 1) {
                // A permanently denied permission opens the settings dialog; a plain denial asks
                // again at once; a grant starts the location service.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (PermissionUtils.isPermanentlyDenied(this, permissions[0])) {
                        showLocationDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                } else {
                    startLocationService();
                }
            }
        }

    }

    /**
     * do_type 5 selects the service's task; the same action string is used by startDeviceSync with
     * 7.
     */
    private void startLocationService() {
        Intent intent = new Intent(this, DeviceService.class);
        intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", 5);
        startService(intent);
    }

    private void startDeviceSync() {
        // Runs only for a logged-in user.
        if (UserContext.isLoggedIn()) {
            Intent intent = new Intent(this, DeviceService.class);
            intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
            intent.putExtra("do_type", 7);
            startService(intent);
        }
    }


    private void registerHomeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taldania.finance.HOME_UPDATE_STATUS");
        // From Android 13, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app;
        // earlier versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(homeUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeUpdateReceiver, intentFilter);
        }
    }

    private void checkLocationPermission() {
        // With GPS off, the dialog is built once and shown again on each call; with GPS on, the
        // permission check follows.
        if (!ActivityUtils.isGpsEnabled(this)) {
            if (locationSettingsDialog == null) {
                locationSettingsDialog = new GpsPermissionDialog(this);
                locationSettingsDialog.setCancelButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationSettingsDialog.dismiss();
                    }
                });
                locationSettingsDialog.setOpenGpsButton(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            // Falls back to the general settings screen when no activity handles
                            // the location settings action; onResume later dismisses the dialog if
                            // GPS was turned on.
                            startActivityForResult(intent, 111);
                        } catch (ActivityNotFoundException ex) {
                            intent.setAction(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 111);
                        }


                    }
                });
            }
            locationSettingsDialog.show();
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                startLocationService();
            }
        }

    }

    /**
     * Logout runs only when the dialog is first built. The button clears the field, so a later
     * offline notice builds a new dialog and logs out again. The dialog cannot be cancelled,
     * leaving the button as the only exit.
     */
    void showOfflineDialog(String msg) {
        if (offlineDialog == null) {
            UserContext.logout();
            offlineDialog = new AffirmDialog(this);
            offlineDialog.setCancelable(false);
            offlineDialog.setCanceledOnTouchOutside(false);
            offlineDialog.setMessageText(msg);
            offlineDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    offlineDialog.dismiss();
                    offlineDialog = null;
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            homeType = 1;
                            homeFragment = FragmentFactory.createHomeFragment(homeType);
                            fragments.set(0, homeFragment);
                            homeStatusInfo = null;
                            replaceHomeFragment(homeFragment);
                            tabFragment.setSelectedTab(1);
                        }
                    }, 500);
                }
            });
        }
        // The isShowing check prevents a second show while the dialog is up.
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    /**
     * Built like the offline dialog but with no logout; clearing the field on dismiss lets the
     * next notice show its own message.
     */
    void showMaintainDialog(String msg) {
        if (maintainDialog == null) {
            maintainDialog = new AffirmDialog(this);
            maintainDialog.setCancelable(false);
            maintainDialog.setCanceledOnTouchOutside(false);
            maintainDialog.setMessageText(msg);
            maintainDialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maintainDialog.dismiss();
                    maintainDialog = null;
                }
            });
        }
        if (!maintainDialog.isShowing()) {
            maintainDialog.show();
        }
    }

    /**
     * 推送消息提醒通知
     */
    void checkNotification() {
        // The flag is cleared only after a query while the bar is on index 0; on other tabs it
        // stays set for a later check.
        boolean notify = ConfigStore.getBoolean("is_has_notification", false);
        if (notify && tabFragment.getCurrentTab() == 0) {
            queryHomeStatus();
            ConfigStore.put("is_has_notification", false);
        }
    }

    /**
     * 检查有无操作广告
     */
    void showOperationAd() {
        // Skipped while the exit dialog flag is set. Only the first ad record for the current
        // account is used.
        if (AppSettings.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            return;
        }
        try {
            OperationsAdRecord mOperationsAdRecord = null;
            List<OperationsAdRecord> adRecordList = OperationsAdRecord.find(OperationsAdRecord.class, "userId = ?", UserContext.getUser().getAccountId());
            if (adRecordList != null && adRecordList.size() > 0) {
                mOperationsAdRecord = adRecordList.get(0);
            }
            if (mOperationsAdRecord != null) {
                List<OperationsAdTipsRecord> adTipsRecordList;
                adTipsRecordList = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?",
                        mOperationsAdRecord.operationsAdId, UserContext.getUser().getAccountId());
                boolean isShowAlready = AppSettings.getInstance().getBoolean("IS_SHOW_ALREADY");
                // Once IS_SHOW_ALREADY is true and any tip record exists for this ad, no rate
                // shows it again.
                if (isShowAlready && adTipsRecordList != null && adTipsRecordList.size() > 0) {
                    return;
                }
                // promptrate -1 never shows; 0 shows only while IS_SHOW_ALREADY is false, and
                // showFullScreenAd sets that flag.
                if (mOperationsAdRecord.promptrate != -1) {
                    if (mOperationsAdRecord.promptrate == 0) {
                        if (!isShowAlready) {
                            String url = mOperationsAdRecord.url;
                            showFullScreenAd(url);
                        }

                    } else if (mOperationsAdRecord.promptrate == 1) {
                        // Daily limit keyed by yyyyMMdd. Example: times 2 shows once and creates
                        // count 1, shows again and raises it to 2, then stops until the date
                        // changes.
                        List<OperationsAdTipsRecord> adTipsRecordList1 = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "date = ? and operationsAdId = ? and userId = ?",
                                DateUtils.formatNow("yyyyMMdd"), mOperationsAdRecord.operationsAdId, UserContext.getUser().getAccountId());

                        if (adTipsRecordList1 != null && adTipsRecordList1.size() != 0) {
                            OperationsAdTipsRecord mOperationsAdTipsRecord = adTipsRecordList1.get(0);
                            if (mOperationsAdTipsRecord.count < mOperationsAdRecord.times) {
                                String url = mOperationsAdRecord.url;
                                showFullScreenAd(url);
                                mOperationsAdTipsRecord.count++;
                                OperationsAdTipsRecord.save(mOperationsAdTipsRecord);
                            }
                        } else {
                            String url = mOperationsAdRecord.url;
                            showFullScreenAd(url);
                            OperationsAdTipsRecord operationsAdTipsRecord = new OperationsAdTipsRecord(
                                    UserContext.getUser().getAccountId(), mOperationsAdRecord.operationsAdId, DateUtils.formatNow("yyyyMMdd"), 1);
                            OperationsAdTipsRecord.save(operationsAdTipsRecord);
                        }
                    } else if (mOperationsAdRecord.promptrate == 2) {
                        List<OperationsAdTipsRecord> adTipsRecordList1 = OperationsAdTipsRecord.find(OperationsAdTipsRecord.class, "operationsAdId = ? and userId = ?",
                                mOperationsAdRecord.operationsAdId, UserContext.getUser().getAccountId());
                        // promptrate 2 shows only when no tip record exists for this ad and
                        // account; it then saves one with an empty date and count 0.
                        if (adTipsRecordList1 == null || adTipsRecordList1.size() == 0) {
                            String url = mOperationsAdRecord.url;
                            showFullScreenAd(url);
                            OperationsAdTipsRecord operationsAdTipsRecord = new OperationsAdTipsRecord(
                                    UserContext.getUser().getAccountId(), mOperationsAdRecord.operationsAdId, "", 0);
                            OperationsAdTipsRecord.save(operationsAdTipsRecord);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a failure to read the current user, is printed, and no ad
            // is shown past that point.
            ex.printStackTrace();
        }
    }

    /**
     * Consumes HOME_STATUS_INFO once, treating it as a login jump through pendingAction 8, then
     * starts device sync.
     */
    void loadCachedHomeStatus(){
        homeStatusInfo = AppSettings.getInstance()
                .getObject("HOME_STATUS_INFO", HomeStatusInfo.class);
        if (homeStatusInfo != null) {
            pendingAction = 8;
            onHomeStatus(homeStatusInfo);
            AppSettings.getInstance().remove("HOME_STATUS_INFO");
            startDeviceSync();
        }
    }

    /**
     * 检查是否有欢迎页广告
     */
    private void checkWelcomeAdvert() {
        String adUrl = ConfigStore.getString("welcome_adv");
        List<AdvertRecord> adRecords = AdvertRecord.find(AdvertRecord.class, "appPlace = ?", String.valueOf(1));
        // Only the first record for place 1 is checked, and only adverttype 0 continues.
        if (adRecords == null || adRecords.size() <= 0 || adRecords.get(0).adverttype != 0) { //无广告
            return;
        }
        String url = adRecords.get(0).adverturl;
        // The download is skipped only when the URL equals the last successful download and the
        // cached file still exists.
        if (url.equalsIgnoreCase(adUrl)) {
            if (new File(AppState.Paths.imageCacheDir + "welcome_adv").exists()) {
                return;
            }
        }
        downloadWelcomeAdvert(url); //下载欢迎页广告
    }

    private void downloadWelcomeAdvert(final String url) {
        File imageFolder = new File(AppState.Paths.imageCacheDir);
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        final File file = new File(imageFolder, "welcome_adv");
        // An existing file is replaced by an empty one before the download writes to it.
        try {
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        new DownloadTask(url, file.getPath(), new ResponseListener() {
            @Override
            public void onResponse(ProtocolType.ResponseEvent event, HttpResponse response) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        Logger.info("MainActivity", "welcome广告下载成功");
                        // The URL is stored only on success, so after an error or cancel, with the
                        // file deleted, the next start downloads again.
                        ConfigStore.put("welcome_adv", url);
                    } else if (ProtocolType.ResponseEvent.ERROR == event || ProtocolType.ResponseEvent.CANCEL == event) {
                        file.delete();
                    }
                }
            }
        }).execute();
    }

    /**
     * Runs after 300 ms; IS_SHOW_ALREADY is set only after the web view starts, and
     * showOperationAd checks that flag.
     */
    void showFullScreenAd(final String url) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, FullScreenTransWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.fullscreen_enter, R.anim.dialog_exit);
                AppSettings.getInstance().put("IS_SHOW_ALREADY", true);
            }
        }, 300);

    }

    /**
     * A logged-out user is sent to login; otherwise the home page in slot 0 runs its withdraw
     * check.
     */
    private void runOpenAction(){
        if (!UserContext.isLoggedIn()) {
            UiUtils.goToLogin(this, 1);
        } else {
            if (fragments != null) {
                (fragments.get(0)).checkWithdraw(this);
            }
        }
    }

    /**
     * Same login check as runOpenAction; a logged-in user is passed to navigate on the slot 0
     * page.
     */
    private void runLoginAction(){
        if (!UserContext.isLoggedIn()) {
            UiUtils.goToLogin(this, 1);
        } else {
            if (fragments != null) {
                (fragments.get(0)).navigate(this);
            }
        }
    }

    /**
     * Only the supplement page gets a mode-2 title; other home pages keep the current title.
     */
    void refreshSupplementTitle() {
        if (fragments.get(0) instanceof SupplementInformationFragment) {
            showTitle(2, getString(R.string.supplement_fragment_title));
        }
    }

    /**
     * Skipped while the exit dialog flag is set. force 1 uses the update dialog with false passed;
     * any other value uses the regular version dialog.
     */
    void showVersionUpdate(VersionInfo info) {
        if (AppSettings.getInstance().getBoolean("IS_SYSTEM_UPDATE_SHOW")) {
            return;
        }
        AppSettings.getInstance().put("IS_SHOW_VERSION_DIALOG", true);
        if (info.force == 1) {//强制升级
            UiUtils.showUpdateDialog(this, info, false);
        } else {
            UiUtils.showVersionUpdateDialog(this, info);
        }
    }


    /**
     * Sets IS_SYSTEM_UPDATE_SHOW before showing, which blocks showVersionUpdate and
     * showOperationAd. Back presses are consumed with the same two-second window as
     * handleBackPress, and a second press within it, or the button, finishes the activity.
     */
    void showExitDialog(String content, String title) {
        AffirmDialog dialog = new AffirmDialog(this);
        dialog.setMessageText(content);
        dialog.setTitleText(title);
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastBackTime > 2000) {
                        ToastUtils.show(MainActivity.this, getString(R.string.exit_app_tips));
                        lastBackTime = curTime;
                    } else {
                        lastBackTime = 0;
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.setOkButton(getString(R.string.system_update_lable), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppSettings.getInstance().put("IS_SYSTEM_UPDATE_SHOW", true);
        dialog.show();
    }

    /**
     * Runs only when istick is set; the fingerprint upload uses the session id and needs it to be
     * non-empty.
     */
    void reportHomeStatus(HomeStatusInfo statusInfo) {
        if (statusInfo != null && statusInfo.istick) {
            String transId = TrackingHelper.startTrackingSession();
            if (StringUtils.isNotEmpty(transId)) {
                pushPresenter.uploadDeviceFinger(transId, "2");
            }
        }
    }

    /**
     * Built once and reused; the button clears the field and opens this app's details screen so
     * the user can grant location.
     */
    void showLocationDialog(){
        if(locationDialog == null){
            locationDialog=new AffirmCancelDialog(this);
            locationDialog.setMessageText(getString(R.string.permission_location_dialog));
            locationDialog.setOkButton(getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                    locationDialog=null;
                    Intent intent = UiUtils.getAppDetailsIntent(MainActivity.this);
                    startActivity(intent);
                }
            });
        }
        locationDialog.show();
    }

    /**
     * Compares the class name of the top activity in the most recent task with this class.
     */
    boolean isMainActivityTop(){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String className = runningTaskInfos.get(0).topActivity.getClassName();
        return className.equals(MainActivity.class.getName());
    }
}
