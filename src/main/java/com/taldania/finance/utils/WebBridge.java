/*
 * Turns URLs that a WebView page loads into native actions, chosen by the URL host, and sends
 * results back to the page by calling its JavaScript sendData function. handleUrl reads the query
 * parameters and usually stores the page's "callbackname" in callbackNames under a key for that
 * action. It then opens a dialog, picker or screen, or starts a request on one of the three
 * services. Replies come back later through the hosting screen, which must forward
 * onActivityResult, onRequestPermissionsResult, handleMessage and onResume to this object. Each of
 * those paths ends in callJs with the stored callback name. Network replies carry requestHash, so
 * each instance acts only on its own replies, and withdrawal state such as amount, codes, card and
 * purpose stays in fields between the borrowMoney URL and the password dialog.
 */
package com.taldania.finance.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.evsania.statissdk.tracking.StatisFacade;
import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.FullScreenTransWebView;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.home.UnapprovedFragment;
import com.taldania.finance.activity.fragment.tab.HomeWebFragment;
import com.taldania.finance.activity.fragment.tab.LimitFragment;
import com.taldania.finance.activity.fragment.tab.OpenBoxFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.dao.AreaRecord;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.CashPurposeRecord;
import com.taldania.finance.dao.DrawingsErrorRecord;
import com.taldania.finance.helper.ActivityResultHelper;
import com.taldania.finance.utils.CameraUtils;
import com.taldania.finance.helper.DialogHelper;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.ResultCallback;
import com.taldania.finance.model.MenuOptionInfo;
import com.taldania.finance.model.VersionInfo;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.view.AreaPickerPopup;
import com.taldania.finance.view.LoadingDialog;
import com.taldania.finance.view.PurposePickerPopup;
import com.taldania.finance.view.SmsCodeDialog2;
import com.turui.bank.ocr.CaptureActivity;
import com.ui.card.TRCardScan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bridge per hosting WebView. The fragment is consulted only when the activity is a
 * MainActivity, to pick which tab's loading, error or reload method to call.
 */
public class WebBridge {
    private Activity activity;
    private Fragment fragment;
    private WebView webView;
    private TextView titleView;
    /**
     * Log tag taken from the runtime class name, used by callJs and the picker parser when
     * logging.
     */
    private String tag = getClass().getSimpleName();
    private com.taldania.finance.sms.ProfileApi dynaRequest;
    private com.taldania.finance.account.LoanView loanRequest;
    private com.taldania.finance.auth.HomeService productRequest;
    /**
     * The value is the JavaScript function name the page supplied, and the key is an action name
     * such as "sendCode" or "requestData" plus a timestamp. A later lookup of a key that was never
     * stored gives null, and callJs then sends nothing.
     */
    private Map<String, String> callbackNames;//保存主页面的回调方法名字

    private com.taldania.finance.view.LoadingDialog loadingDialog;
    private ProgressDialog progressDialog;
    private com.taldania.finance.view.SetPasswordDialog passwordDialog;
    private com.taldania.finance.view.AffirmCancelDialog permissionDialog;
    /**
     * -1 means unset. The login and raiseQuota actions pass it on to LoginActivity only when it
     * has been set through setJumpFrom.
     */
    private int jumpFrom = -1;
    /**
     * Parsed from the borrowMoney parameter. It is 0 when the value is missing or not an integer,
     * and applyLoanParams then ignores the request.
     */
    private int borrowAmount = 0;
    /**
     * bizCode holds the SMS code, bizType the period count and bizNo the periodMount value from
     * the last accepted borrowMoney URL. All three go to the loan request in showPasswordDialog.
     */
    private String bizCode;
    private String bizType;
    private String bizNo;
    /**
     * Set by a cash-purpose picker selection or by the borrowMoney purposeCode parameter. Once it
     * is non-empty, applyLoanParams takes its first, direct branch.
     */
    private String purposeCode;
    private PurposePickerPopup cashPurposePicker;
    private ArrayList<CashPurposeRecord> cashPurposeList;
    /**
     * Set by checkVersion. While it is true, every message passed to handleMessage dismisses
     * progressDialog and is checked for a version result.
     */
    private boolean versionChecking;
    /**
     * Identity hash of this bridge, fixed at construction and passed to every service call.
     * Replies whose hashCode differs are not given to handleBizResult.
     */
    private int requestHash;
    /**
     * Province and city rows for the bank-account city picker. They are filled by loadCityPicker
     * before showCityPicker builds the popup.
     */
    private List<AreaRecord> provinceListBank, cityListBank;
    private com.taldania.finance.view.CityPickerPopup cityPicker;
    /**
     * Ids to preselect in the city picker, taken from the selectAcountCity URL. They are cleared
     * to "" after each selection.
     */
    private String provinceId = "", cityId = "";
    private SmsCodeDialog2 smsDialog;
    /**
     * Filled from the borrowMoney captype and feeAmt parameters. A non-empty cardNumber switches
     * the flow to applyLoanWithPeriod and skips the SMS verification and id-card checks.
     */
    private String cardNumber, cardOrderNo;
    /**
     * URL from the last borrowMoney call, shown by the bank-sign dialog when the loan reply has
     * retcode 11200223.
     */
    private String borrowUrl;

    private com.taldania.finance.view.AreaPickerPopup areaPicker;
    /**
     * Province, city and district rows for the live-address picker, loaded by loadLiveAddress.
     */
    private List<AreaRecord> provinceList, cityList, districtList;
    private String liveCityId = "", liveAddressTitle;
    /**
     * Set to true when the contact pick returned no data. onResume then keeps the permission
     * dialog open even if both contact permissions are granted.
     */
    private boolean contactsPermissionAsked = false;

    /**
     * Same as the three-argument constructor with no title view, so setTitle and openItem titles
     * are skipped.
     */
    public WebBridge(Activity activity, WebView webView) {
        this(activity, webView, null);
    }

    public WebBridge(Activity activity, WebView webView, TextView titleView) {
        this(activity, null, webView, titleView);
    }

    /**
     * Services are fetched before requestHash is taken. hashCode is not overridden in this class,
     * so the value is the object's identity hash.
     */
    public WebBridge(Activity activity, Fragment fragment, WebView webView, TextView titleView) {
        this.activity = activity;
        this.webView = webView;
        this.titleView = titleView;
        this.fragment = fragment;
        callbackNames = new HashMap<>();
        initServices();
        requestHash = hashCode();
    }

    private void initServices() {
        dynaRequest = ServiceRegistry.get(com.taldania.finance.sms.ProfileApi.class);
        loanRequest = ServiceRegistry.get(com.taldania.finance.account.LoanView.class);
        productRequest = ServiceRegistry.get(com.taldania.finance.auth.HomeService.class);
    }

    public void setJumpFrom(int jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    /**
     * Only requests started through this bridge are handled: 1001 for the archives screen, the
     * scan request code, 110 for card scanning and 111 for the contact pick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 扫描结果回调
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("isSuccess", false)) {
            // Only a successful archives result that also reports isSuccess true sends the stored
            // bank card to the page's modifyBankCard callback.
            sendBankCardInfo();
        }
        // The scan result is handled only when both codes equal REQUEST_CODE_SCAN. Otherwise a
        // card-scan result with code 110 and RESULT_OK, and not marked manual input, has its
        // spaces removed, so "1234 5678" becomes "12345678", and is sent as {"bankNumber": ...}.
        if (resultCode == CaptureActivity.REQUEST_CODE_SCAN &&
                requestCode == CaptureActivity.REQUEST_CODE_SCAN) {
            ActivityResultHelper.handleCaptureResult(activity, data);
        } else if (resultCode != TRCardScan.RESULT_MANUAL_INPUT && requestCode == 110 && resultCode == Activity.RESULT_OK) {
            String bankNumber = data.getStringExtra("bankNumber");
            String bankClass = data.getStringExtra("bankClass");
            bankNumber = bankNumber.replaceAll(" ", "");
            Map<String, String> map = new HashMap<String, String>();
            map.put("bankNumber", bankNumber);
            callJs(UrlHandler.toJsonString(map), callbackNames.get("scanBankCard"));
            // The number has already been sent by this point, so this class only adds a toast
            // telling the user this card type is not accepted.
            if ("贷记卡".equals(bankClass)) {
                ToastUtils.show(activity, activity.getString(R.string.bank_card_info_bank_class_tips));
                return;
            }
        }
        // Any result other than 0 (RESULT_CANCELED) for the contact pick is parsed. A null map
        // from parseContact leads handleContact to show the permission tip.
        if (0 != resultCode && requestCode == 111) {
            HashMap<String, String> map = ActivityResultHelper.parseContact(activity, resultCode, data);
            handleContact(map);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 6 is the camera request made by scanBankCard. An empty grantResults array, as
            // when the request is interrupted, does nothing. If the permission is permanently
            // denied, a dialog points to the settings screen; if it is denied otherwise, the
            // request is made again; if it is granted, scanning starts.
            case 6: {
                if (grantResults.length == 0) {
                    return;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    boolean dialog = PermissionUtils.isPermanentlyDenied(activity, permissions[0]);
                    if (dialog) {
                        showPermissionDialog(activity.getString(R.string.permission_camera_dialog));
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA}, 6);
                    }
                } else {
                    CameraUtils.startScan(activity);
                }
            }
        }

        // The second switch is separate, so code 6 never reaches case 2. Code 2 is the contacts
        // and call-log request from requestContactPermissions.
        switch (requestCode) {
            case 2:
                if (grantResults.length != 0) {
                    boolean ret1 = true;
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        boolean dialog = PermissionUtils.isPermanentlyDenied(activity, permissions[0]);
                        if (dialog) {
                            showPermissionTip(permissions[0]);
                            // break leaves the switch, so after a permanent denial only the
                            // settings tip is shown and no new request is made.
                            break;
                        } else {
                            ret1 = false;
                        }
                    }
                    boolean ret2 = true;
                    if (grantResults.length > 1) {
                        if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
                            boolean dialog = PermissionUtils.isPermanentlyDenied(activity, permissions[1]);
                            if (dialog) {
                                showPermissionTip(permissions[1]);
                                break;
                            } else {
                                ret2 = false;
                            }
                        }
                    }
                    // Both results must be granted, or absent in the case of the second one, to
                    // open the contact picker. A plain denial of either one asks again for
                    // whichever of the two is still missing.
                    if (ret1 && ret2) {
                        ActivityResultHelper.openContacts(activity);
                    } else {
                        String[] perms = new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_CALL_LOG};
                        PermissionUtils.requestMissingPermissions(activity, perms, 2);
                    }
                }
        }
    }

    /**
     * Receives every bus message the hosting screen forwards. The loading dialog is always closed
     * first, then the version reply, fixed UI codes, generic errors and, finally, replies tied to
     * this bridge are handled in that order.
     */
    public void handleMessage(Message msg) {
        dismissLoading();
        DynaCommonResult result = null;
        if (this.versionChecking) {
            progressDialog.dismiss();
            // For a successful version reply, a null VersionInfo means no update. promptRate 0, or
            // any value other than -1, shows the version dialog; -1 shows nothing. For example,
            // promptRate 3 shows the dialog and -1 stays silent.
            if (msg.what == 268435579) {
                result = (DynaCommonResult) msg.obj;
                if (200 == result.retcode) {
                    final VersionInfo info = HomeDataParser.parseVersionInfo((ResultItem) result.data.get("data"));
                    if (info == null) {
                        ToastUtils.show(activity, "您已是最新版本，无需升级");
                    } else if (info.promptRate == 0) {
                        DialogHelper.showVersionDialog(activity, info);
                    } else if (info.promptRate != -1) {
                        DialogHelper.showVersionDialog(activity, info);
                    }
                } else {
                    ToastUtils.show(activity, result.msg);
                }
            } else if (msg.what == 268435580) {
                ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
            }
        }
        // 1002 is the delayed message posted by followWechat three seconds after the copy toast.
        if (msg.what == 1002) {
            UiUtils.openWeChat(activity);
        } else if (msg.what == 120) {
            if ((Boolean) msg.obj) {
                dismissLoading();
                loadCityPicker();
            } else {
                ToastUtils.show(activity, "初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        } else if (msg.what == 8888) {
            if ((Boolean) msg.obj) {
                dismissLoading();
                loadLiveAddress();
            } else {
                ToastUtils.show(activity, "初始化省市区数据失败，请退出应用重试");
                activity.finish();
            }
        } else if (msg.what == 1000007) {
            callJs("false", callbackNames.get("sendCode"));
        } else if (msg.what == 1610612763) {
            loadHomeData();
        } else if (msg.what == 1610612764) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        }

        // result is replaced only when the object is a DynaCommonResult. Errors are handled for
        // any sender, but handleBizResult runs only when the reply's hashCode equals this bridge's
        // requestHash, so other bridges on the same bus ignore it.
        if (msg.obj instanceof DynaCommonResult) {
            result = (DynaCommonResult) msg.obj;
        }
        handleErrorMessage(msg);
        if (null != result && result.hashCode == requestHash) {
            handleBizResult(msg);
        }
    }


    /**
     * Nulls the field after dismissing, so a second call does nothing and the next showLoading
     * builds a new dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 拦截并处理返回的url
     *
     * @param url 链接
     */
    public void handleUrl(String url) {
        // The host names the action, and query parameters carry its arguments. Most actions that
        // reply read "callbackname" and store it before starting work. Host names are compared
        // without regard to case.
        Uri uri = Uri.parse(url);
        if (null == uri) {
            return;
        }
        Logger.debug("WebUtils", uri.toString());
        String host = uri.getHost();
        // Which loading view is shown depends on the activity type, then on the fragment type
        // inside MainActivity. The fragment checks are independent if statements, not an else
        // chain.
        if (host.equalsIgnoreCase("loadingShow")) {//数据加载前显示布局
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).showWebContent();
            } else if (activity instanceof MainActivity) {
                if (fragment != null && fragment instanceof OpenBoxFragment) {
                    ((OpenBoxFragment) fragment).showLoading();
                }
                if (fragment != null && fragment instanceof LimitFragment) {
                    ((LimitFragment) fragment).showLoadingState();
                }
                if (fragment != null && fragment instanceof UnapprovedFragment) {
                    ((UnapprovedFragment) fragment).showLoadingView();
                }
                if (fragment != null && fragment instanceof HomeWebFragment) {
                    ((HomeWebFragment) fragment).showLoadingState();
                }
            } else if (activity instanceof FullScreenTransWebView) {
                ((FullScreenTransWebView) activity).showLoadingView();
            }
        } else if (host.equalsIgnoreCase("loadingClose")) {//数据加载结束
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).showLoadedState();
            } else if (activity instanceof MainActivity) {
                if (fragment != null && fragment instanceof OpenBoxFragment) {
                    ((OpenBoxFragment) fragment).showWebView();
                }
                if (fragment != null && fragment instanceof LimitFragment) {
                    ((LimitFragment) fragment).showWebState();
                }
                if (fragment != null && fragment instanceof UnapprovedFragment) {
                    ((UnapprovedFragment) fragment).hideLoadingView();
                }
                if (fragment != null && fragment instanceof HomeWebFragment) {
                    ((HomeWebFragment) fragment).showWebContent();
                }
            } else if (activity instanceof FullScreenTransWebView) {
                ((FullScreenTransWebView) activity).hideLoadingView();
            }
            // After the page reports that loading has finished, any stored tmpid is sent to the
            // server.
            reportTmpId();
        } else if (host.equalsIgnoreCase("loadingDialogShow")) {//加载BaseLoadingDialog
            // An empty or missing txt makes showLoading fall back to the default loading text.
            showLoading(uri.getQueryParameter("txt"));
        } else if (host.equalsIgnoreCase("loadingDialogClose")) {
            dismissLoading();
        } else if (host.equalsIgnoreCase("openWin")) {//新窗口打开连接
            // The two flags passed to openUrl are (background, full screen): openWin uses neither,
            // openBackWin the first and openFullWin the second.
            UrlHandler.openUrl(activity, this, uri, false, false);
        } else if (host.equalsIgnoreCase("openBackWin")) {//页面后台打开连接
            UrlHandler.openUrl(activity, this, uri, true, false);
        } else if (host.equalsIgnoreCase("openFullWin")) {//页面全屏打开连接
            UrlHandler.openUrl(activity, this, uri, false, true);
        } else if (host.equalsIgnoreCase("openDailog")) {
            // The dialog helper receives this bridge and the callback name, so the button result
            // goes back to the page through callJs.
            String reg = uri.getQueryParameter("callbackname");
            DialogHelper.showAlertDialog(uri.getQueryParameter("message"), uri.getQueryParameter("title"),
                    uri.getQueryParameter("btn"), uri.getQueryParameter("buttonType"),
                    reg, activity, this);
        } else if (host.equalsIgnoreCase("share")) {//分享朋友圈
            UiUtils.showShareDialog(activity, uri.getQueryParameter("message"), uri.getQueryParameter("title"),
                    uri.getQueryParameter("url"), uri.getQueryParameter("image"), false);
        } else if (host.equalsIgnoreCase("shareMore")) {//分享多个方式
            UiUtils.showShareDialog(activity, uri.getQueryParameter("message"), uri.getQueryParameter("title"),
                    uri.getQueryParameter("url"), uri.getQueryParameter("image"), true);
        } else if (host.equalsIgnoreCase("openItem")) {//webActivity跳转其他页面
            // openItem loads the new URL in the same WebView and only updates the title, instead
            // of opening a new screen.
            if (null != titleView) {
                titleView.setText(uri.getQueryParameter("title"));
            }
            webView.loadUrl(uri.getQueryParameter("url"));
        } else if (host.equalsIgnoreCase("checkVersion")) {//检查版本更新
            checkVersion(true);
        } else if (host.equalsIgnoreCase("closeItem")) {//关闭页面
            activity.finish();
        } else if (host.equalsIgnoreCase("setTitle")) {// 设置标题
            String title = uri.getQueryParameter("title");
            if (StringUtils.isNotEmpty(title) && null != titleView) {
                titleView.setText(title);
            }
        } else if (host.equalsIgnoreCase("login")) {//登录
            // Both branches build the same bundle, except that jumpFrom is added only when it has
            // been set. loginType 2 is added whenever the register-success flag is not stored.
            if (jumpFrom != -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("jumpFrom", jumpFrom);
                if (!ConfigStore.getBoolean("key_register_success")) {
                    bundle.putInt("loginType", 2);
                }
                UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
            } else {
                Bundle bundle = new Bundle();
                if (!ConfigStore.getBoolean("key_register_success")) {
                    bundle.putInt("loginType", 2);
                }
                UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
            }
        } else if (host.equalsIgnoreCase("closeBackItem")) {//关闭页面
            // Acts only in the full-screen activity. It returns the launching intent with
            // exit=true as RESULT_OK, so the caller can react when this screen closes.
            if (activity instanceof FullScreenTransWebView) {
                Intent intent = activity.getIntent();
                intent.putExtra("exit", true);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else if (host.equalsIgnoreCase("openError")) {
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).showErrorState();
            } else if (activity instanceof FullScreenTransWebView) {
                ((FullScreenTransWebView) activity).showErrorView();
            } else if (activity instanceof MainActivity) {
                if (fragment != null && fragment instanceof OpenBoxFragment) {
                    ((OpenBoxFragment) fragment).showError();
                }
                if (fragment != null && fragment instanceof LimitFragment) {
                    ((LimitFragment) fragment).showErrorState();
                }
                if (fragment != null && fragment instanceof UnapprovedFragment) {
                    ((UnapprovedFragment) fragment).showErrorView();
                }
                if (fragment != null && fragment instanceof HomeWebFragment) {
                    ((HomeWebFragment) fragment).showLoadError();
                }
            }
        } else if (host.equalsIgnoreCase("openWeChat")) {
            UiUtils.openWeChat(activity);
        } else if (host.equalsIgnoreCase("downPic")) {//下载保存图片
            UiUtils.showInfoDialog(activity, uri.getQueryParameter("url"),
                    uri.getQueryParameter("title"),
                    uri.getQueryParameter("message"),
                    uri.getQueryParameter("error"));
        } else if (host.equalsIgnoreCase("toFeedback")) {//意见反馈
            // Feedback requires a logged-in user. Otherwise the login screen opens with type 4.
            if (UserContext.isLoggedIn()) {
                FragmentFactory.openActivity(activity, VerifyActivity.class, 19);
            } else {
                UiUtils.goToLogin(activity, 4);
            }
        } else if (host.equalsIgnoreCase("followWechat")) {
            String wechatName = uri.getQueryParameter("wechatName");
            String wechatTip = uri.getQueryParameter("wechatTip");
            followWechat(wechatName, wechatTip);
        } else if (host.equalsIgnoreCase("toast")) {
            String msg = uri.getQueryParameter("msg");
            if (StringUtils.isNotEmpty(msg)) {
                ToastUtils.show(activity, msg);
            }
        } else if (host.equalsIgnoreCase("queryProgress")) {
            // captype is forwarded unchanged, even when null, to VerifyActivity with code 22.
            String captype = uri.getQueryParameter("captype");
            Bundle bundle = new Bundle();
            bundle.putString("captype", captype);
            FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class, 22, bundle);
        } else if (host.equalsIgnoreCase("selectCashPurpose")) {
            // The picker opens only when a callback name is given, because a selection is reported
            // only through that callback.
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("selectCashPurpose", reg);
                showCashPurposePicker();
            }
        } else if (host.equalsIgnoreCase("downFile")) {
            // Tries to launch the installed app for that package. If that throws, the catch
            // downloads the APK from the configured refuse_down_apk_url as download.apk.
            PackageManager packageManager = activity.getPackageManager();
            try {
                Intent intent = packageManager.getLaunchIntentForPackage("com.evsania.credit");
                activity.startActivity(intent);
            } catch (Exception e) {
                String url2 = ConfigStore.getString("refuse_down_apk_url");
                UiUtils.downloadApk(activity, url2, "download.apk");
            }
        } else if (host.equalsIgnoreCase("borrowMoney")) {// 借款
            // The query names do not match how the values are used later: captype becomes
            // cardNumber and feeAmt becomes cardOrderNo in applyLoanParams. borrowMoney "1000"
            // gives 1000, while "1000.5" or a missing value gives 0, which stops the request.
            String smsCode = uri.getQueryParameter("smsCode"); // 短信验证码
            String borrowMoney = uri.getQueryParameter("borrowMoney");// 借款金额
            String periods = uri.getQueryParameter("periods");//借款期数
            String periodMount = uri.getQueryParameter("periodMount");//标识
            String reg = uri.getQueryParameter("callbackname");
            borrowUrl = uri.getQueryParameter("url");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("borrowMoney", reg);
            }
            String captype = uri.getQueryParameter("captype");
            String purposeCode = uri.getQueryParameter("purposeCode");
            String feeAmt = uri.getQueryParameter("feeAmt");
            try {
                borrowAmount = Integer.valueOf(borrowMoney);
            } catch (NumberFormatException e) {
                borrowAmount = 0;
            }
            applyLoanParams(borrowAmount, smsCode, periods, periodMount, captype, purposeCode, feeAmt);
        } else if (host.equalsIgnoreCase("timeFinish")) {
            // Broadcasts home update type 9 to the home screen and does nothing else here.
            UiUtils.sendHomeUpdateBroadcast(activity, 9);
        } else if (host.equalsIgnoreCase("applyAgain")) {
            if (null != activity) {
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
            }
        } else if (host.equalsIgnoreCase("sendCode")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                // The SMS reply (268435462) or the failure code 268435463 later answers this
                // callback with "true" or "false".
                callbackNames.put("sendCode", reg);
                resendSmsCode();
            }
        } else if (host.equalsIgnoreCase("modifyBankCard")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("modifyBankCard", reg);
                // The archives screen is opened for a result. onActivityResult then sends the
                // stored card to this callback.
                openArchivesActivity(activity);
            }
        } else if (host.equalsIgnoreCase("queryStatus")) {
            // Only the exact string "true" goes straight home. Anything else, including a missing
            // value, broadcasts home update type 3.
            String isHomePage = uri.getQueryParameter("isHomePage");
            if (StringUtils.isNotEmpty(isHomePage) && isHomePage.equals("true")) {
                UiUtils.goToHome(activity);
            } else {
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
            }
        } else if (host.equalsIgnoreCase("requestData")) {
            // Forwards every query parameter except callbackname to dynaRequest.postUrl, tagged
            // with the current time. The reply returns that time as currentTime, so
            // handleBizResult finds the matching callback. For example, time 5000 stores the
            // callback under "requestData5000". Two calls in the same millisecond share one key,
            // and the later callback name replaces the earlier.
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                long time = System.currentTimeMillis();
                callbackNames.put("requestData" + time, reg);
                Set<String> keys = uri.getQueryParameterNames();
                if (keys != null && keys.size() > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    for (String key : keys) {
                        if (!key.equals("callbackname") && StringUtils.isNotEmpty(key)) {
                            map.put(key, uri.getQueryParameter(key));
                        }
                    }
                    if (CollectionUtils.isNotEmpty(map)) {
                        dynaRequest.postUrl(requestHash, time, map, false);
                    }
                }
            }
        } else if (host.equalsIgnoreCase("repaymentMoney")) {
            // Type "1" asks for confirmation and then repays with mode 1. Type "2" repays at once
            // with mode 0. Any other type is ignored.
            String type = uri.getQueryParameter("type");
            if (StringUtils.isNotEmpty(type)) {
                handleRepayment(type);
            }
        } else if (host.equalsIgnoreCase("getHomeData")) {// 获取主页内容
            // The callback is stored only when given. needRefresh "Yes" fetches fresh status with
            // argument 2; otherwise the cached status is sent right away.
            String reg = uri.getQueryParameter("callbackname");
            String needRefresh = uri.getQueryParameter("needRefresh");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("getHomeData", reg);
            }
            if ("Yes".equalsIgnoreCase(needRefresh)) {
                productRequest.fetchHomeStatus(requestHash, 2);
            } else {
                loadHomeData();
            }

        } else if (host.equalsIgnoreCase("cancelAccount")) {
            // The loading dialog stays until the reply. Code 1610612757 answers the page with
            // "false" unless the account was destroyed.
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("cancelAccount", reg);
                showLoading(activity.getString(R.string.base_dialog_text_request));
                productRequest.closeAccount(requestHash);
            }
        } else if (host.equalsIgnoreCase("updateProduct")) {
            // The reply (code 25) decides, by its upgradestatus, where the returned tmpurl is
            // loaded.
            showLoading(activity.getString(R.string.base_dialog_text_request));
            productRequest.updateProduct(requestHash);
        } else if (host.equalsIgnoreCase("raiseQuota")) {
            // A user who is not logged in reaches the login screen only when jumpFrom is set.
            // Otherwise this action does nothing.
            if (UserContext.isLoggedIn()) {
                FragmentFactory.openActivity(activity, VerifyActivity.class, 26);
            } else {
                if (jumpFrom != -1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFrom", jumpFrom);
                    if (!ConfigStore.getBoolean("key_register_success")) {
                        bundle.putInt("loginType", 2);
                    }
                    UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
                }
            }
        } else if (host.equalsIgnoreCase("refreshWeb")) {// 主页刷新数据
            // UnapprovedFragment has no reload branch, so refreshWeb has no effect there.
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).loadPage();
            } else if (activity instanceof FullScreenTransWebView) {
                ((FullScreenTransWebView) activity).refreshWeb();
            } else if (activity instanceof MainActivity) {
                if (fragment != null && fragment instanceof OpenBoxFragment) {
                    ((OpenBoxFragment) fragment).loadPage();
                }
                if (fragment != null && fragment instanceof LimitFragment) {
                    ((LimitFragment) fragment).loadPage();
                }
                if (fragment != null && fragment instanceof HomeWebFragment) {
                    ((HomeWebFragment) fragment).loadHomePage();
                }
            }
        } else if (host.equalsIgnoreCase("pickerViewShow")) {
            handlePickerView(uri);
        } else if (host.equalsIgnoreCase("scanBankCard")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("scanBankCard", reg);
                scanBankCard();
            }
        } else if (host.equalsIgnoreCase("selectAcountCity")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("selectAcountCity", reg);
                provinceId = uri.getQueryParameter("provinceId");
                cityId = uri.getQueryParameter("cityId");
                loadCityPicker();
            }
        } else if (host.equalsIgnoreCase("selectLiveAddress")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("selectLiveAddress", reg);
                // liveCityId and the title are reapplied on every opening of the area picker.
                liveCityId = uri.getQueryParameter("cityId");
                liveAddressTitle = uri.getQueryParameter("title");
                loadLiveAddress();
            }
        } else if (host.equalsIgnoreCase("selectContactPerson")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("selectContactPerson", reg);
                // The contact picker opens at once only when both permissions are already held.
                // Otherwise the result comes back through onRequestPermissionsResult with code 2.
                requestContactPermissions();
            }
        } else if (host.equalsIgnoreCase("inputCompanyNumber")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("inputCompanyNumber", reg);
                String companyNumber = uri.getQueryParameter("companyNumber");
                requestCompanyNumber(companyNumber);
            }
        } else if (host.equalsIgnoreCase("authorizationSmsCode")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("authorizationSmsCode", reg);
                String smsUrl = uri.getQueryParameter("url");
                String phone = uri.getQueryParameter("phone");
                // Falls back to the logged-in user's mobile number when the page gives none.
                if (StringUtils.isEmpty(phone)) {
                    phone = UserContext.getUser().getMobile();
                }
                String smsKey = uri.getQueryParameter("smsKey");
                String time = uri.getQueryParameter("time");
                String smsErrorMsg = uri.getQueryParameter("errorMsg"); // 对展示直接提示错误弹窗的获取验证码失败，根据不同的错误信息进行提示。
                String isFirst = uri.getQueryParameter("isFirstSend");
                boolean isFirstSend;
                // Boolean.parseBoolean is true only for "true" in any letter case, so values such
                // as "1" count as false.
                if (StringUtils.isNotEmpty(isFirst)) {
                    isFirstSend = Boolean.parseBoolean(isFirst);
                } else {
                    isFirstSend = false;
                }
                // The SMS request needs a URL, a phone and an smsKey; if any is missing, no dialog
                // is shown. The URL's path becomes the "url" entry and each query parameter is
                // added beside it. For example, "send?x=1&y=2" gives {url:"send", x:"1", y:"2"}. A
                // query key named "url" would replace the path entry.
                if (StringUtils.isNotEmpty(smsUrl)
                        && StringUtils.isNotEmpty(phone)
                        && StringUtils.isNotEmpty(smsKey)) {
                    Uri parseUri = Uri.parse(smsUrl);
                    Map<String, String> map = new HashMap<String, String>();
                    // Without a "?" the whole string is kept as the base URL.
                    int ind = smsUrl.contains("?") ? smsUrl.indexOf("?") : smsUrl.length();
                    String url1 = smsUrl.substring(0, ind);
                    if (StringUtils.isNotEmpty(url1)) {
                        map.put("url", url1);
                    }
                    Set<String> keys = parseUri.getQueryParameterNames();
                    if (keys != null && keys.size() > 0) {
                        for (String key : keys) {
                            if (StringUtils.isNotEmpty(key)) {
                                map.put(key, parseUri.getQueryParameter(key));
                            }
                        }
                    }
                    if (CollectionUtils.isNotEmpty(map)) {
                        showSmsDialog(phone, smsKey, time, map, smsErrorMsg, isFirstSend);
                    }
                }
            }
        } else if (host.equalsIgnoreCase("computerCheckShow")) {
            // Broadcasts type 4 and, when needClose is "true", closes any screen except the main
            // one, so the main tabs stay open.
            UiUtils.sendHomeUpdateBroadcast(activity, 4);
            String isDone = uri.getQueryParameter("needClose");
            if ("true".equalsIgnoreCase(isDone) &&
                    null != activity &&
                    !(activity instanceof MainActivity)) {
                activity.finish();
            }
        } else if (host.equalsIgnoreCase("showAlertView")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("showAlertView", reg);
                String title = uri.getQueryParameter("title");
                String message = uri.getQueryParameter("message");
                String sureText = uri.getQueryParameter("sureText");
                String cancelText = uri.getQueryParameter("cancelText");
                showAlertDialog(message, title, sureText, cancelText);
            }
        } else if (host.equalsIgnoreCase("openAccountStep")) {
            // Nothing happens while ActivityResultHelper.isBlocked is true or captype is empty.
            // type "1" stores the is_line_failure flag and broadcasts 3, whatever captype is.
            // Otherwise captype "1" broadcasts 10 and closes any screen except the main one.
            String type = uri.getQueryParameter("type");
            if (!ActivityResultHelper.isBlocked(activity)) {
                String captype = uri.getQueryParameter("captype");
                if (StringUtils.isEmpty(captype)) return;
                if (StringUtils.isNotEmpty(type) && type.equals("1")) {
                    AppSettings.getInstance().put("is_line_failure", true);
                    UiUtils.sendHomeUpdateBroadcast(activity, 3);
                } else if (captype.equals("1")) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 10);
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }
            }
        } else if (host.equalsIgnoreCase("createBorrowPlan")) { // 生成借款计划
            // Only captype "1" acts: it broadcasts 11 and closes any screen except the main one.
            if (!ActivityResultHelper.isBlocked(activity)) {
                String captype = uri.getQueryParameter("captype");
                if (!StringUtils.isEmpty(captype) && captype.equals("1")) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 11);
                    if (!(activity instanceof MainActivity)) {
                        activity.finish();
                    }
                }
            }
        } else if (host.equalsIgnoreCase("checkPushPermission")) {
            // The dialog appears only while notifications are disabled, and the flag records that
            // it has been shown.
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                com.taldania.finance.helper.DialogHelper.showLoadingDialog(activity);
                AppSettings.getInstance().put("IS_PUSH_PERMISSION_DIALOG_SHOW", true);
            }
        } else if (host.equalsIgnoreCase("showHomeView")) { // 返回到首页tab显示
            // Integer.valueOf(null) throws NumberFormatException, so a missing or non-numeric
            // tabIndex keeps the default 1. "0" gives tab 0.
            int tabIndex = 1;
            String sIndex = uri.getQueryParameter("tabIndex");
            try {
                tabIndex = Integer.valueOf(sIndex);
            } catch (NumberFormatException e) {
            }
            UiUtils.openMainActivity(activity, tabIndex, true);
        } else if (host.equalsIgnoreCase("showCalculate")) { // 显示页面的计算器工具
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).showRateStep();
            }
        } else if (host.equalsIgnoreCase("setValue")) {// h5设置preference
            // Writes any key the page names into AppSettings. An empty value is ignored, so this
            // action cannot clear a key.
            String key = uri.getQueryParameter("key");
            String value = uri.getQueryParameter("value");
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                AppSettings.getInstance().put(key, value);
            }
        } else if (host.equalsIgnoreCase("getValue")) { // h5获取preference值
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                callbackNames.put("getValue", reg);
                String key = uri.getQueryParameter("key");
                if (StringUtils.isNotEmpty(key)){
                    // A missing key gives "", and callJs skips empty values, so the page gets no
                    // reply in that case.
                    String value = AppSettings.getInstance().getString(key, "");
                    callJs(value, callbackNames.get("getValue"));
                }
            }
        } else if (host.equalsIgnoreCase("loanInfoPickView")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                // The keyboard is hidden before the picker opens so it does not cover the popup.
                // The type number picks which list DialogHelper shows.
                ActivityUtils.hideSoftInput(activity);
                callbackNames.put("loanInfoPickView", reg);
                String type = uri.getQueryParameter("type");
                if (StringUtils.isNotEmpty(type)) {
                    int mType = Integer.parseInt(type);
                    DialogHelper.showItemPicker(activity, this, mType, callbackNames.get("loanInfoPickView"));
                }
            }
        } else if (host.equalsIgnoreCase("uploadMaxent")) {
            String reg = uri.getQueryParameter("callbackname");
            if (StringUtils.isNotEmpty(reg)) {
                // The session value goes straight to the given callback without being stored in
                // callbackNames. An empty value means no reply.
                String result = TrackingHelper.startTrackingSession();
                if (StringUtils.isNotEmpty(result)) {
                    callJs(result, reg);
                }
            }
        } else if (host.equalsIgnoreCase("showCreditInvestigation")) {
            if (null != activity && activity instanceof WebActivity) {
                ((WebActivity) activity).showWithdrawPromote();
            }
        } else if (host.equalsIgnoreCase("toSupport")) {
            DialogHelper.showCommentDialog(activity);
        } else if (host.equalsIgnoreCase("getLoginMobile")) {
            String reg = uri.getQueryParameter("callbackname");
            // The mobile number is sent only to a logged-in user's page.
            if (StringUtils.isNotEmpty(reg) && UserContext.isLoggedIn()) {
                String mobile = UserContext.getUser().getMobile();
                callJs(mobile, reg);
            }
        } else if (host.equalsIgnoreCase("restSmsValue")) { // 重置短信验证时间
            String key = uri.getQueryParameter("smsKey");
            if (StringUtils.isNotEmpty(key)) {
                // Resets the countdown kept under that key, so the next SMS dialog may send a new
                // code at once.
                CountdownUtils.resetExpireTime(key);
            }
        } else if (host.equalsIgnoreCase("alertCustomWebInfoDialog")) {
            String title = uri.getQueryParameter("title");
            String reg = uri.getQueryParameter("url");
            String sWidth = uri.getQueryParameter("width");
            String sHeight = uri.getQueryParameter("height");
            if (StringUtils.isNotEmpty(reg)) {
                // A missing or zero width or height falls back to 1. For example, width "0.8"
                // stays 0.8 and "0" becomes 1.
                float width = StringUtils.isNotEmpty(sWidth) && Float.valueOf(sWidth) != 0 ? Float.valueOf(sWidth) : 1;
                float height = StringUtils.isNotEmpty(sHeight) && Float.valueOf(sHeight) != 0 ? Float.valueOf(sHeight) : 1;
                DialogHelper.showPositionedDialog(activity, title, reg, width, height);
            }
        } else if (host.equalsIgnoreCase("reSubmitIdCard")) {
            FragmentFactory.openActivity(activity, ArchivesActivity.class, 27);
        } else if (host.equalsIgnoreCase("alertSupportBankListView")) {
            handleBankList(uri);
        }
    }

    /**
     * Accepts the request only when periods is non-empty and the amount is non-zero. If a purpose
     * was already chosen earlier (the field, not the parameter), periodMount and smsCode are
     * enough to continue. Otherwise captype, purposeCode and feeAmt must all be present; they are
     * stored as card number, purpose and order number before verification.
     */
    private void applyLoanParams(int borrowAmount,
                                 String smsCode, String periods, String periodMount, String captype, String purposeCode,
                                 String feeAmt) {
        boolean isOk = false;
        if (StringUtils.isNotEmpty(periods) && 0 != borrowAmount) {
            isOk = true;
        }
        if (isOk) {
            // These three fields are updated even when neither branch below runs, and in that case
            // no dialog is shown.
            this.bizCode = smsCode;
            this.bizType = periods;
            this.bizNo = periodMount;
            // 已选过提款目的时，直接走提款流程
            if (StringUtils.isNotEmpty(this.purposeCode) && StringUtils.isNotEmpty(periodMount) && StringUtils.isNotEmpty(smsCode)) {
                this.bizNo = periodMount;
                verifyWithdrawal();
            } else if (StringUtils.isNotEmpty(captype) && StringUtils.isNotEmpty(purposeCode) && StringUtils.isNotEmpty(feeAmt)) {// 提款流程
                this.cardNumber = captype;
                this.purposeCode = purposeCode;
                this.cardOrderNo = feeAmt;
                verifyWithdrawal();
            }
        }
    }

    /**
     * Builds javascript:sendData('param','name') and loads it in the WebView. An empty param or a
     * missing callback name sends nothing. For example, param "It's" goes out as 'It\'s'.
     */
    public void callJs(String param, String name) {
        if (StringUtils.isEmpty(param) || StringUtils.isEmpty(name)) {
            return;
        }
        String url = String.format("javascript:sendData('%1$s','%2$s')", escapeJs(param), escapeJs(name));
        Logger.debug(tag, url);
        if (null != webView) {
            webView.loadUrl(url);
        }
    }

    // 转义后可安全放入单引号包裹的JavaScript字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a'b\c becomes a\'b\\c.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Removes the pending 1002 message posted by followWechat, so the delayed app launch does not
     * happen after, for example, the screen closes.
     */
    public void cancelWechatFollow() {
        MessageBus.getInstance().removeMessages(1002);
    }

    /**
     * 跳转到档案页面
     *
     * @param activity
     */
    private void openArchivesActivity(Activity activity) {
        // The 1001 passed here matches the request code that onActivityResult checks before
        // sending the card info.
        FragmentFactory.openActivityForResult(activity, ArchivesActivity.class,
                101,
                1001);
    }

    /**
     * The keyboard is hidden first so it does not cover the popup. dataArr must be a JSON array
     * such as ["A","B"]; each entry becomes an option with an empty id. The callback is stored
     * only when dataArr is present, and a parse failure only logs and shows no popup.
     */
    private void handlePickerView(Uri uri) {
        ActivityUtils.hideSoftInput(activity);
        String reg = uri.getQueryParameter("callbackname");
        if (StringUtils.isNotEmpty(reg)) {
            List<MenuOptionInfo> options = new ArrayList<MenuOptionInfo>();
            String title = uri.getQueryParameter("title");
            String message = uri.getQueryParameter("selectString");
            String dataArr = uri.getQueryParameter("dataArr");//["是","否"]
            if (StringUtils.isNotEmpty(dataArr)) {
                callbackNames.put("pickerViewShow", reg);
                JSONArray arr;
                try {
                    arr = new JSONArray(dataArr);
                    if (arr != null && arr.length() > 0) {
                        int len = arr.length();
                        for (int i = 0; i < len; i++) {
                            MenuOptionInfo info = new MenuOptionInfo("", arr.getString(i));
                            options.add(info);
                        }
                        DialogHelper.showMenuPopup(activity, this,
                                callbackNames.get("pickerViewShow"), title, message, options);
                    }
                } catch (Exception e) {
                    Logger.debug(tag, "数据解析失败");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Always sends all three keys. On success errorMsg is "", and on failure both name and phone
     * are "".
     */
    private void sendContactResult(String name, String phone, String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("personName", name);
            json.put("phoneNumber", phone);
            json.put("errorMsg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(json.toString(), callbackNames.get("selectContactPerson"));
    }

    private void showAlertDialog(String msg, String title, String sureText, String cancelText) {
        DialogHelper.showConfirmDialog(activity, msg, title, sureText, cancelText, this, callbackNames.get("showAlertView"));
    }

    /**
     * Builds a new dialog on every call and replaces the field. The get-code button clears the
     * error, shows loading and posts the stored parameters. Code 268435492 then saves platFlowNo
     * and sends the code inside the dialog.
     */
    private void showSmsDialog(String phone, String smsKey, String time, Map<String, String> params, String errorMsg, boolean isFirstSend) {
        smsDialog = new com.taldania.finance.view.SmsCodeDialog2(activity, "2", smsKey, time);
        smsDialog.setPhone(phone);
        updateSmsDialog(StringUtils.isNotEmpty(errorMsg), errorMsg);
        smsDialog.setGetCodeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSmsDialog(false, "");
                smsDialog.clearInput();
                showLoading(activity.getString(R.string.base_dialog_text_request));
                dynaRequest.postUrl(requestHash, 0L, params, true);
                StatisFacade.trackEvent("AE00242");
            }
        });
        smsDialog.setListener(new com.taldania.finance.view.SmsCodeDialog2.SmsCodeListener() {
            @Override
            public void onClose() {
                StatisFacade.trackEvent("AE00241");
            }

            @Override
            public void onSubmit(String pass) {
                // A saved contract number is added after a comma. For example, "123456" with
                // contract "F1" gives "123456,F1".
                String contract = AppSettings.getInstance().getString("jf_sms_contract");
                if (StringUtils.isNotEmpty(contract)) {
                    pass = pass + "," + contract;
                }
                callJs(pass, callbackNames.get("authorizationSmsCode"));
                smsDialog.dismiss();
                StatisFacade.trackEvent("AE00243");
            }
        });
        // On a first send with the countdown expired (a negative value), the request goes out
        // first and the dialog opens from the 268435492 reply. If a countdown is still running,
        // the dialog opens at once without a new send. On later sends, an expired countdown makes
        // the dialog start a send itself.
        if (isFirstSend) {
            if (CountdownUtils.getRemainingMillis(smsKey) < 0) {
                dynaRequest.postUrl(requestHash, 0L, params, true);
            } else {
                smsDialog.clearInput();
                smsDialog.show();
            }
        } else {
            if (CountdownUtils.getRemainingMillis(smsKey) < 0) {
                smsDialog.sendCode();
            }
            smsDialog.clearInput();
            smsDialog.show();
        }
    }

    /**
     * A null map means no contact data could be read. The flag then keeps the permission dialog in
     * place on resume.
     */
    private void handleContact(HashMap<String, String> map) {
        if (null != map) {
            contactsPermissionAsked = false;
        } else {
            contactsPermissionAsked = true;
            showPermissionTip(Manifest.permission.READ_CONTACTS);
            return;
        }
        String mobile = map.get("number");
        if (StringUtils.isEmpty(mobile)) {
            sendContactResult("", "", activity.getString(R.string.contact_fragment_mobile_null_user_tips));
        } else {
            // Spaces and dashes are removed, so "12 34-56" becomes "123456", before the checks run
            // in this order: empty, not a mobile number, virtual number, the user's own number,
            // then accepted.
            mobile = mobile.replaceAll(" ", "").replaceAll("-", "");
            boolean isLegal = StringUtils.isMobile(mobile);
            if (!isLegal) {
                // 提示不是有效手机号
                sendContactResult("", "", activity.getString(R.string.contact_fragment_not_mobile_user_tips));
            } else if (UiUtils.isVirtualPhoneNumber(mobile)) {
                sendContactResult("", "", activity.getString(R.string.contact_fragment_not_mobile_dummy_tips));
            } else if (mobile.equals(UserContext.getUser().getMobile()) || mobile.indexOf(UserContext.getUser().getMobile()) != -1){
                sendContactResult("", "", activity.getString(R.string.contact_fragment_user_tips_1));
            } else {

                String name = map.get("name");
                // The country code is removed only after every check has passed, and the name is
                // sent unchanged.
                mobile = UiUtils.stripCountryCode(mobile);
                sendContactResult(name,mobile,"");
            }
        }
    }

    /**
     * 显示交易密码弹框
     *
     * @param existPassword 是否存在密码
     */
    private void showPasswordDialog(boolean existPassword) {
        // The confirm button opens the security screen with code 21. Only a 6-character password
        // submits; anything else leaves the dialog open. A card number selects applyLoanWithPeriod
        // with a tracking session and the order number; otherwise applyLoan is called with channel
        // "2". The reply is code 1048577.
        passwordDialog = new com.taldania.finance.view.SetPasswordDialog(activity);
        passwordDialog.setAmount(borrowAmount);
        passwordDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentFactory.openActivity(activity, SecurityActivity.class, 21);
            }
        });
        passwordDialog.setListener(new com.taldania.finance.view.SetPasswordDialog.OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                if (StringUtils.isNotEmpty(password) && password.length() == 6) {
                    passwordDialog.dismiss();
                    showLoading(activity.getString(R.string.base_dialog_text_submit));
                    if (StringUtils.isNotEmpty(cardNumber)) {
                        loanRequest.applyLoanWithPeriod(requestHash,
                                borrowAmount,
                                password,
                                purposeCode,
                                bizCode,
                                bizType,
                                bizNo,
                                cardNumber,
                                TrackingHelper.startTrackingSession(),
                                cardOrderNo);
                    } else {
                        loanRequest.applyLoan(requestHash, borrowAmount, password, purposeCode, bizCode, "2", bizType, bizNo);
                    }
                }
            }
        });
        passwordDialog.switchMode(existPassword);
        passwordDialog.clearPassword();
        passwordDialog.show();
    }

    /**
     * 验证提款
     */
    private void verifyWithdrawal() {
        // Checks run in order. The id-card flag matters only when there is no card number. With no
        // transaction password, the set-password dialog opens. Five or more errors today show the
        // limit dialog. With a card, the password dialog opens. Otherwise the SMS code is verified
        // first, and code 268435475 then opens the password dialog.
        if (StringUtils.isEmpty(cardNumber) && AppSettings.getInstance().getInt("idcard_invalid_flag", 0) == 1) {
            DialogHelper.showIdCardDialog(activity);
        } else if (ConfigStore.getInt("cashpass_flag", 0) == 0) {// 没交易密码
            showPasswordDialog(false);
        } else {
            ActivityUtils.hideSoftInput(activity);
            // 判断是否校验次数
            if (getTodayErrorCount() >= 5) {
                DialogHelper.showMaxErrorDialog(activity);
            } else {
                if (StringUtils.isNotEmpty(cardNumber)) {
                    showPasswordDialog(true);
                } else {
                    showLoading(activity.getString(R.string.base_dialog_text_request));
                    dynaRequest.verifySmsCode(requestHash, UserContext.getUser().getMobile(),
                            9, bizCode);
                }
            }
        }
    }

    /**
     * 获取今天的错误次数
     */
    private int getTodayErrorCount() {
        // The day is stored as the integer form of yyyyMMdd. Only the first matching record is
        // read, and no record gives 0.
        List<DrawingsErrorRecord> list_record = DrawingsErrorRecord.
                find(DrawingsErrorRecord.class, "accountId = ? and day = ?",
                        UserContext.getUser().getAccountId(),
                        String.valueOf(Integer.parseInt(DateUtils.formatNow("yyyyMMdd"))));
        int todayErrorCount = 0;
        if (list_record.size() != 0) {
            DrawingsErrorRecord record = list_record.get(0);
            todayErrorCount = record.errorCount;
        }
        return todayErrorCount;
    }

    /**
     * The progress dialog is created once and reused. handleMessage dismisses it when any later
     * message arrives.
     */
    private void checkVersion(boolean showProgress) {
        this.versionChecking = true;
        if (showProgress && null == progressDialog) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.base_dialog_text_check_version));
            progressDialog.show();
        }
        dynaRequest.checkVersion(2);
    }

    /**
     * Runs for every message, whatever its requestHash. Most codes only show the generic
     * server-error toast. 268435463 also closes loading and answers the sendCode callback with
     * "false".
     */
    private void handleErrorMessage(Message msg) {
        if (msg.what == 1048578) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435463) {
            dismissLoading();
            callJs("false", callbackNames.get("sendCode"));
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435476) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435485) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 1610612758) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 1048580) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 26) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435487) {
            Logger.info(tag, "tempid 回掉服务器错误");
        } else if (msg.what == 536870926) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        } else if (msg.what == 268435493) {
            ToastUtils.show(activity, activity.getString(R.string.base_server_error_tip));
        }
    }

    /**
     * 捆绑公司电话
     */
    private void requestCompanyNumber(String companyNumber) {
        // The dialog reports the entered number to the inputCompanyNumber callback through this
        // bridge.
        DialogHelper.showPhoneInputDialog(companyNumber, activity, this, callbackNames.get("inputCompanyNumber"));
    }

    /**
     * 还款
     */
    private void handleRepayment(String type) {
        if (type.equals("1")) {
            showRepaymentTip();
        } else if (type.equals("2")) {
            String repaymentId = AppSettings.getInstance().getString("repaymentId");
            if (StringUtils.isNotEmpty(repaymentId)) {
                loanRequest.repayLoan(requestHash, repaymentId, 0);
                showLoading(activity.getString(R.string.base_dialog_text_submit));
            }
        }
    }

    /**
     * 显示错误，重试对话框
     *
     * @param msg 错误提示
     */
    private void showRetryDialog(String msg) {
        // Used for retcode 1120002. The cancel button opens the security screen with code 20, and
        // retry runs verifyWithdrawal again with the stored loan fields.
        final com.taldania.finance.view.AffirmCancelDialog dialog = new com.taldania.finance.view.AffirmCancelDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setMessageWithColor(msg, R.color.black_general_label);
        dialog.setCancelButton(activity.getString(R.string.drawings_my_forget_drawings_password_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FragmentFactory.openActivity(activity, SecurityActivity.class, 20);
            }
        });
        dialog.setOkButton(activity.getString(R.string.drawings_my_forget_drawings_password_dialog_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                verifyWithdrawal();
            }
        });
        dialog.show();
    }

    private void requestContactPermissions() {
        String[] permission = new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG};
        // A true result from requestMissingPermissions opens the contact picker at once. Otherwise
        // the permission result arrives through onRequestPermissionsResult with code 2.
        boolean flag = PermissionUtils.requestMissingPermissions(activity, permission, 2);
        if (flag) {
            ActivityResultHelper.openContacts(activity);
        }
    }


    /**
     * Copies the account name to the clipboard, falling back to a default when empty. It reads the
     * clipboard back, and only when the text matches does it show the tip and post message 1002
     * after 3000 ms; handleMessage turns that message into opening the app.
     */
    private void followWechat(String wechatName, String wechatTip) {
        if (ActivityUtils.isAppInstalled(activity, "com.tencent.mm")) {
            if (StringUtils.isEmpty(wechatName)) {
                wechatName = "example_wechat";
            }
            ClipboardManager clipboardManager = (ClipboardManager) activity.
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("wechat", wechatName);
            clipboardManager.setPrimaryClip(clipData);
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip.getItemCount() > 0 && clip.getItemAt(0).getText().toString().equals(wechatName)) {
                if (StringUtils.isEmpty(wechatTip)) {
                    wechatTip = activity.getString(R.string.follow_on_wechat_tip);
                }
                ToastUtils.show(activity, wechatTip);
                MessageBus.getInstance().broadcastEmptyDelayed(1002, 3000L);
            }
        } else {
            ToastUtils.show(activity, activity.getString(R.string.install_wechat_first));
        }
    }

    /**
     * 重新发送短信验证码
     *
     */
    private void resendSmsCode() {
        requestSmsCode();
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // Sends a code of type 9 to the logged-in user's mobile. The loading dialog stays until
        // handleMessage receives a reply.
        String phone = UserContext.getUser().getMobile();
        showLoading(activity.getString(R.string.base_dialog_text_request));
        dynaRequest.sendPhoneCode(requestHash, phone, 9);
    }

    private void loadHomeData() {
        // The cached status string goes to the getHomeData callback. An empty cache sends nothing.
        String state = AppSettings.getInstance().getString("HOME_STATUS_DATA");
        callJs(state, callbackNames.get("getHomeData"));
    }

    private void showRepaymentTip() {
        final com.taldania.finance.view.AffirmCancelDialog dialog = new com.taldania.finance.view.AffirmCancelDialog(activity);
        // Uses the configured one_repayment_tip text when present, otherwise the bundled text.
        // Confirming repays with mode 1 only if a repaymentId is stored.
        String repaymentTip = ConfigStore.getString("one_repayment_tip");
        if (StringUtils.isEmpty(repaymentTip)) {
            repaymentTip = activity.getString(R.string.all_repayment_tips);
        }
        dialog.setMessageText(repaymentTip);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String repaymentId = AppSettings.getInstance().getString("repaymentId");
                if (StringUtils.isNotEmpty(repaymentId)) {
                    loanRequest.repayLoan(requestHash, repaymentId, 1);
                    showLoading(activity.getString(R.string.base_dialog_text_submit));
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads purposes from the database only while the list is empty. The popup is built once, from
     * the list as it was at that time. With no purposes the method returns without showing
     * anything. A selection stores purposeCode for applyLoanParams and sends the chosen title to
     * the page.
     */
    private void showCashPurposePicker() {
        ActivityUtils.hideSoftInput(activity);
        if (!CollectionUtils.isNotEmpty(cashPurposeList)) {
            loadCashPurposes();
        }
        if (cashPurposePicker == null && CollectionUtils.isNotEmpty(cashPurposeList)) {
            cashPurposePicker = new PurposePickerPopup(activity, cashPurposeList);
            cashPurposePicker.setOnPurposeSelectedListener(new PurposePickerPopup.OnPurposeSelectedListener() {
                @Override
                public void onPurposeSelected(String id, String title) {
                    purposeCode = id;
                    callJs(title, callbackNames.get("selectCashPurpose"));
                }
            });
        }
        if (cashPurposePicker == null) {
            return;
        }
        cashPurposePicker.selectByCode(purposeCode);
        cashPurposePicker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 从DB加载提款目的列表
     */
    private void loadCashPurposes() {
        // Copies every stored purpose record into a new list. An empty table leaves the list
        // empty, and the picker is then not shown.
        cashPurposeList = new ArrayList<CashPurposeRecord>();
        List<CashPurposeRecord> cashPurposeRecord = CashPurposeRecord.listAll(CashPurposeRecord.class);
        if (cashPurposeRecord != null && cashPurposeRecord.size() > 0) {
            for (CashPurposeRecord record : cashPurposeRecord) {
                cashPurposeList.add(record);
            }
        }
    }

    /**
     * 显示数据加载提示框
     *
     * @param msg 提示语
     */
    private void showLoading(String msg) {
        // A new dialog is made on each call and kept in the field, and outside touches do not
        // close it. An empty message uses the default loading text.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (StringUtils.isNotEmpty(msg)) {
            loadingDialog.setTitle(msg);
        } else {
            loadingDialog.setTitle(R.string.base_dialog_text_loading);
        }
        loadingDialog.show();
    }

    /**
     * Starts the picker on the first province and on the first city of that province. With no
     * provinces stored, areas are loaded on a background thread. Message 8888 reports the result,
     * and handleMessage calls this method again on success.
     */
    private void loadLiveAddress() {
        provinceList = AreaRecord.
                find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        if (provinceList != null && provinceList.size() != 0) {
            cityList = AreaRecord.
                    find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                            String.valueOf(2),
                            provinceList.get(0).areacode);
            districtList = AreaRecord.
                    find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                            String.valueOf(3),
                            cityList.get(0).areacode);
            showAreaPicker();
        } else {
            showLoading(activity.getString(R.string.base_dialog_text_loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreas(new ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            MessageBus.getInstance().broadcast(8888, success);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The popup is built once with the lists from the first load. The title and the preselected
     * city are applied on every call.
     */
    private void showAreaPicker() {
        if (areaPicker == null) {
            areaPicker = new AreaPickerPopup(activity, provinceList, cityList, districtList);
            areaPicker.setSelectListener(new AreaPickerPopup.AreaSelectListener() {
                @Override
                public void onAreaSelected(String provinceId, String section, String cityId,
                                           String area, String districtId, String city) {
                    Map<String, String> map = new HashMap<>();
                    map.put("provinceId", provinceId);
                    map.put("province", section);
                    map.put("cityId", cityId);
                    map.put("city", area);
                    map.put("districtId", districtId);
                    map.put("district", city);
                    callJs(UrlHandler.toJsonString(map), callbackNames.get("selectLiveAddress"));
                }
            });
        }
        if (StringUtils.isNotEmpty(liveAddressTitle)) {
            areaPicker.setTitle(liveAddressTitle);
        }
        areaPicker.showWithCode(liveCityId);
        areaPicker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The dialog is created once, and its message is set only at that time, so later calls with a
     * different text show the first text. The OK button opens the app's details settings screen.
     */
    private void showPermissionDialog(String errSub) {
        if (permissionDialog == null) {
            permissionDialog = new com.taldania.finance.view.AffirmCancelDialog(activity);
            permissionDialog.setMessageText(errSub);
            permissionDialog.setOkButton(activity.getString(R.string.base_set), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UiUtils.getAppDetailsIntent(activity);
                    activity.startActivity(intent);
                }
            });
        }
        permissionDialog.show();
    }

    /**
     * If a password now exists, the open password dialog closes. If the camera is now granted, the
     * permission dialog closes. If both contact permissions are granted and the last pick did not
     * fail, the dialog closes and the method returns without notifying the page. In every other
     * case the page's "restart" function receives "true".
     */
    public void onResume() {
        if (ConfigStore.getInt("cashpass_flag", 0) == 1) {
            if (passwordDialog != null && passwordDialog.isShowing()) {
                passwordDialog.dismiss();
            }
        }
        if (permissionDialog != null && permissionDialog.isShowing()) {
            boolean cameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (cameraGranted) {
                permissionDialog.dismiss();
            }
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            boolean contactsGranted = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            boolean callGranted = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
            if (contactsGranted && callGranted && !contactsPermissionAsked) {
                permissionDialog.dismiss();
                return;
            }
        }
        callJs("true", "restart");
    }

    /**
     * READ_CONTACTS gets the contacts text. Any other permission gets the call-log text.
     */
    void showPermissionTip(String permission) {
        showPermissionDialog((permission.equals(Manifest.permission.READ_CONTACTS)) ?
                activity.getString(R.string.permission_contact_dialog) :
                activity.getString(R.string.permission_call_log_dialog));
    }

    private void scanBankCard() {
        ActivityUtils.hideSoftInput(activity);
        // Without camera permission, request code 6 is used, and onRequestPermissionsResult starts
        // the scan once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, 6);
        } else {
            CameraUtils.startScan(activity);
        }
    }

    /**
     * Nothing is sent when no card is stored. Only the last four digits of the number go to the
     * page.
     */
    private void sendBankCardInfo() {
        BankUserRrecord record = BankCardUtils.findBankCard();
        if (null == record) return;
        String bankName = record.bankName;
        String bankNumber = record.bankNumber;
        String bankLogo = record.bankLogo;
        JSONObject json = new JSONObject();
        try {
            json.put("bankName", bankName);
            json.put("bankNumber", BankCardUtils.getLastFourDigits(bankNumber));
            json.put("bankLogo", bankLogo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(json.toString(), callbackNames.get("modifyBankCard"));
    }

    /**
     * Same flow as loadLiveAddress with two levels only. The background load reports through
     * message 120.
     */
    private void loadCityPicker() {
        provinceListBank = AreaRecord.
                find(AreaRecord.class, "datalevel = ?", String.valueOf(1));
        if (provinceListBank != null && provinceListBank.size() != 0) {
            cityListBank = AreaRecord.
                    find(AreaRecord.class, "datalevel = ? and parentcode = ?",
                            String.valueOf(2),
                            provinceListBank.get(0).areacode);
            showCityPicker();
        } else {
            showLoading(activity.getString(R.string.base_dialog_text_loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HomeDataParser.loadAreas(new ResultCallback() {
                        @Override
                        public void onResult(boolean success) {
                            MessageBus.getInstance().broadcast(120, success);
                        }
                    });
                }
            }).start();
        }
    }

    private void showCityPicker() {
        ActivityUtils.hideSoftInput(activity);
        if (cityPicker == null) {
            cityPicker = new com.taldania.finance.view.CityPickerPopup(activity, provinceListBank, cityListBank);
            cityPicker.setTitle(activity.getString(R.string.bank_bind_dialog_city_title));
            cityPicker.setListener(new com.taldania.finance.view.CityPickerPopup.OnAreaSelectedListener() {
                @Override
                public void onAreaSelected(String provinceId, String section, String cityId, String area) {
                    Map<String, String> map = new HashMap<>();
                    map.put("provinceId", provinceId);
                    map.put("province", section);
                    map.put("cityId", cityId);
                    map.put("city", area);
                    callJs(UrlHandler.toJsonString(map), callbackNames.get("selectAcountCity"));
                    // The preselection ids are cleared after a choice so the next opening without
                    // ids starts fresh.
                    WebBridge.this.provinceId = "";
                    WebBridge.this.cityId = "";
                }
            });
        }
        // Null ids become "", so showWithSelection always gets a string.
        if (StringUtils.isEmpty(provinceId)) {
            provinceId = "";
        }
        if (StringUtils.isEmpty(cityId)) {
            cityId = "";
        }
        cityPicker.showWithSelection(provinceId, cityId);
        cityPicker.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 更新dialog信息
     *
     * @param isErrorMsg 是否错误提示
     * @param errorMsg   错误提示
     */
    private void updateSmsDialog(boolean isErrorMsg, String errorMsg) {
        // Does nothing before the first SMS dialog exists.
        if (smsDialog != null) {
            smsDialog.setErrorVisible(isErrorMsg);
            smsDialog.setErrorText(errorMsg);
        }
    }

    /**
     * The server reply is only logged: code 268435486 on success, 268435487 on error.
     */
    public void reportTmpId() {
        String tmpId = AppSettings.getInstance().getString("tmpid");
        if (StringUtils.isNotEmpty(tmpId)) {
            dynaRequest.fetchWithTmpId(requestHash, tmpId);
        }
    }

    private void handleBizResult(Message msg) {
        // Reply to a loan application. On success it resets the withdrawal SMS countdown, clears
        // the apply-drawings flag, broadcasts 3 and goes home. On failure, known retcodes open
        // their own dialogs and any other shows the server message; the reply JSON is then sent to
        // the borrowMoney callback if it is non-empty.
        if (msg.what == 1048577) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                ActivityUtils.hideSoftInput(activity);
                CountdownUtils.resetExpireTime("sms_apply_withdrawal_password");
                ConfigStore.put("is_show_apply_drawings_fragment", false);
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                UiUtils.goToHome(activity);
            } else {
                if (result.retcode == 101058) {
                    DialogHelper.showIdCardDialog(activity);
                } else if (result.retcode == 1120002) {
                    showRetryDialog(result.msg);
                } else if (result.retcode == 1120006) {
                    DialogHelper.showAmountChangedDialog(activity);
                } else if (result.retcode == 1120007) {
                    DialogHelper.showAccountExpiredDialog(activity);
                } else if (result.retcode == 1120008) {
                    DialogHelper.showMaxErrorDialog(activity);
                } else if (result.retcode == 11200999) {
                    DialogHelper.showLimitDialog(activity,result.msg);
                } else if (result.retcode == 11200223) {
                    DialogHelper.showBankSignDialog(activity, borrowUrl, result.msg);
                } else {
                    ToastUtils.show(activity, result.msg);
                }
                String jsonStr = result.getJsonString();
                if (StringUtils.isNotEmpty(jsonStr)) {
                    callJs(jsonStr, callbackNames.get("borrowMoney"));
                }
            }
        } else if (msg.what == 268435462) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                ToastUtils.show(activity, UiUtils.getDynamicCodeSuccessText(activity, UserContext.getUser().getMobile()));
                callJs("true", callbackNames.get("sendCode"));
            } else {
                callJs("false", callbackNames.get("sendCode"));
                ToastUtils.show(activity, result.msg);
            }
        } else if (msg.what == 268435475) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                    passwordDialog = null;
                }
                showPasswordDialog(true);
            } else {
                ToastUtils.show(activity, result.msg);
            }
        } else if (msg.what == 268435484) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.hashCode == requestHash) {
                callJs(result.getJsonString(), callbackNames.get("requestData" + result.currentTime));
            }
        } else if (msg.what == 1610612757) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                ToastUtils.show(activity, result.msg);
            } else {
                ResultItem item = (ResultItem) result.data.get("data");
                boolean destroyFlag = item.getBoolean("destroyflag");
                if (destroyFlag) {
                    UiUtils.sendHomeUpdateBroadcast(activity, 3);
                } else {
                    callJs("false", callbackNames.get("cancelAccount"));
                }
            }
        } else if (msg.what == 1048579) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                ToastUtils.show(activity, result.msg);
            } else {
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                activity.finish();
            }
        } else if (msg.what == 25) {
            dismissLoading();
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode == 200) {
                ResultItem item = (ResultItem) result.data.get("data");
                int status = item.getInt("upgradestatus", -1);
                String url = item.getString("tmpurl");
                if (status == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("isfull", true);
                    bundle.putBoolean("queryStatus", true);
                    UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                } else if (status == 2) {
                    webView.loadUrl(url);
                } else if (status == 3) {
                    webView.loadUrl(url);
                }
            } else {
                ToastUtils.show(activity, result.msg);
            }
        } else if (msg.what == 268435486) {
            Logger.info(tag, "tempid 回掉服务器正常");
        } else if (msg.what == 536870925) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                ToastUtils.show(activity, result.msg);
            } else {
                ToastUtils.show(activity, activity.getString(R.string.drawings_password_fragment_set_success));
                ConfigStore.put("cashpass_flag", 1);
            }
        } else if (msg.what == 268435492) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                ToastUtils.show(activity, result.msg);
            } else {
                // 保存返回平台标识
                if (result.data != null) {
                    ResultItem item = (ResultItem) result.data.get("data");
                    if (item != null) {
                        String platFlowNo = item.getString("platFlowNo");
                        if (StringUtils.isNotEmpty(platFlowNo)) {
                            AppSettings.getInstance().put("jf_sms_contract", platFlowNo);
                        }
                    }
                }
                if (smsDialog != null) {
                    smsDialog.clearInput();
                    smsDialog.show();
                    smsDialog.sendCode();
                }
            }
        }
    }

    /**
     * data must be a JSON object whose jf_bank array fastjson can turn into BankRecord items. Any
     * parse error is printed, and no dialog or event follows.
     */
    private void handleBankList(Uri uri) {
        String data = uri.getQueryParameter("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONArray array = new JSONObject(data).optJSONArray("jf_bank");
                if (array != null) {
                    ArrayList<BankRecord> banks = JSON.parseObject(array.toString(),
                            new TypeReference<ArrayList<BankRecord>>() {
                            });
                    if (banks != null) {
                        DialogHelper.showBankListDialog(activity, banks);
                        StatisFacade.trackEvent("AE00244");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
