/*
 * Drives a password screen with two modes chosen by UserContext.isLoggedIn(). A logged-in user
 * changes the password through modifyPassword using the stored mobile, while a logged-out user
 * types a mobile and recovers it through findPassword, possibly with an ID card number.
 * onCreateView inflates the layout once and runs findViews then initData; clicks lead to
 * requestSmsCode or submitReset, which validate input, show a dialog and call the services fetched
 * in initViews. onMessage handles the replies: it closes the dialog, restarts the SMS countdown,
 * updates the ID card row and the SMS error state, and on success moves to LoginActivity. Whether
 * the ID card row shows is shared across visits through the AppSettings key IS_SHOW_ID_CARD_INPUT.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;
import com.evsania.statissdk.tracking.StatisFacade;

/**
 * @description 忘记密码
 */
public class ForgetPasswordFragment extends BasicFragment implements View.OnClickListener {

    /**
     * Sends the SMS code request in requestSmsCode; null until initViews assigns it.
     */
    private ProfileApi smsSender;
    /**
     * Performs modifyPassword and findPassword in submitReset; null until initViews assigns it.
     */
    private AccountView passwordApi;
    private View rootView;
    private Activity activity;
    private TextView titleView;
    private ClearEditText mobileInput;
    private ClearEditText codeInput;
    private ClearEditText passwordInput;
    private ClearEditText idCardInput;
    private TextView getCodeButton;
    private ImageView passwordVisibilityIcon;
    /** 密码输入模式，1：是明文，2：密文 */
    private int passwordMode = 2;
    /**
     * 1 while the latest code reply asked for needIdcard = 1, otherwise 0.
     */
    private int needIdCard = 0;
    /**
     * Countdown bound to getCodeButton; initData creates one for the flow's key and onMessage
     * replaces it after each successful code request.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Value of the launching intent's "from" extra, which onBack compares with LoginActivity's
     * class name.
     */
    private String fromPage;
    /**
     * Unmasked mobile of the logged-in user; the input only shows a masked copy, so requests and
     * the saved login_mobile use this field instead of the field text.
     */
    private String loginMobile;
    /**
     * Mobile that got the 1100001 reply; together with flag it blocks submitReset for that same
     * number until a later code request succeeds.
     */
    private String lastCheckedMobile;
    // 获取短信验证码时是否返回过1100001错误
    private boolean flag = false;
    // 获取短信验证码提示信息
    private String sms_error_happened = "";

    /**
     * 初始化控件
     */
    private void findViews() {
        // title bar
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        // The title depends on login state and, when logged in, on passwordflag: 0 gives the
        // set-password title and any other value the change-password title. startStats later reads
        // this text as the page name.
        titleView = (TextView) rootView.findViewById(R.id.header_title);
        if (UserContext.isLoggedIn()) {
            if (UserContext.getUser().passwordflag == 0) {
                titleView.setText(R.string.safe_fragment_set_login_pass);
            } else {
                titleView.setText(R.string.forget_pass_fragment_login_title);
            }
        } else {
            titleView.setText(R.string.reset_pwd_forget_pass);
        }
        // 输入框
        mobileInput = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_mobile);
        codeInput = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_code);
        passwordInput = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_password);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordVisibilityIcon = (ImageView) rootView.findViewById(R.id.iv_reset_fragment_password_visibility);
        passwordVisibilityIcon.setOnClickListener(this);
        // 确认修改
        rootView.findViewById(R.id.tv_reset_fragment_btn).setOnClickListener(this);
        // 获取验证码
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_reset_fragment_get_code);
        getCodeButton.setOnClickListener(this);
        // 身份证输入框
        idCardInput = (ClearEditText) rootView.findViewById(R.id.et_reset_fragment_idcard_number);
        // Logged-out users start with the row hidden; logged-in users see it hidden for
        // home_status 1 to 5 and 41, and shown for any other value, which also stores the flag.
        if (!UserContext.isLoggedIn()) {
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        } else {
            // 登录状态
            switch (ConfigStore.getInt("home_status")) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 41:
                    rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
                    break;
                default:
                    rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
                    AppSettings.getInstance().put("IS_SHOW_ID_CARD_INPUT", true);
                    break;
            }
        }
        // This check runs last and overrides the choice above: a flag stored by an earlier visit
        // or by updateIdCardVisibility shows the row even for a logged-out user or a listed
        // home_status, and an absent flag hides it.
        if (AppSettings.getInstance().getBoolean("IS_SHOW_ID_CARD_INPUT")) {
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        // Both services come from ServiceRegistry; requestSmsCode and submitReset call them, so
        // they depend on this having run.
        smsSender = ServiceRegistry.get(ProfileApi.class);
        passwordApi = ServiceRegistry.get(AccountView.class);
    }

    /**
     * 提示错误并让输入框获取焦点
     * 
     * @param errorInput
     *            错误的输入框
     * @param errMsg
     *            错误的提示
     */
    private void showFieldError(EditText errorInput, String errMsg) {
        showToast(errMsg);
        errorInput.requestFocus();
    }

    /**
     * 根据返回结果决定是否显示身份证输入框
     */
    private void updateIdCardVisibility(DynaCommonResult pDynaCommonResult) {
        // 是否需要身份证
        int tempNeedIdCard = pDynaCommonResult.data.getInt("needIdcard", 0);
        if (tempNeedIdCard == 1) {
            // needIdCard follows the latest reply, so a later reply without needIdcard lowers
            // it back to 0.
            needIdCard = tempNeedIdCard;
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.VISIBLE);
            AppSettings.getInstance().put("IS_SHOW_ID_CARD_INPUT", true);
        } else {
            needIdCard = 0;
            rootView.findViewById(R.id.ll_reset_fragment_idcard).setVisibility(View.GONE);
            AppSettings.getInstance().remove("IS_SHOW_ID_CARD_INPUT");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // fromPage is null when the extra is absent, and onBack then finishes the activity.
        fromPage = activity.getIntent().getStringExtra("from");
        // 倒计时
        if (UserContext.isLoggedIn()) {
            // The logged-in and logged-out flows use separate keys, sms_modify_password and
            // sms_find_password; onMessage saves and resets the expiry under the same key it picks
            // here.
            countDownTimer = CountdownUtils.startSingleCountdown(getCodeButton, "sms_modify_password");
        } else {
            countDownTimer = CountdownUtils.startSingleCountdown(getCodeButton, "sms_find_password");
        }
        // 登录状态隐藏并显示部分电话号码
        if (UserContext.isLoggedIn()) {
            // Shows only a masked form of the stored mobile and disables editing; the real number
            // is kept in loginMobile because the field text is masked.
            mobileInput.setText(UiUtils.maskString(UserContext.getUser().getMobile(), 2));
            mobileInput.setClearIconVisible(false);
            mobileInput.setEnabled(false);
            loginMobile = UserContext.getUser().getMobile();
            // 焦点
            codeInput.requestFocus();
        }
    }

    /**
     * 提交修改密码
     */
    private void submitReset() {
        // Validation runs in a fixed order and stops at the first failure with a toast: mobile
        // format, the pending 1100001 block, code present, code of at least 6 characters, password
        // length checked by isLengthInRange with 6 and 12, then the ID card when required. Only
        // after all checks pass is the dialog shown and a request sent.
        String mobile = "";
        // 判断是否登录
        if (UserContext.isLoggedIn()) {
            mobile = loginMobile;
        } else {
            mobile = mobileInput.getText().toString().trim();
        }
        // 手机号校验
        if (!StringUtils.isMobile(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        // Blocks only the number that got 1100001. After such a reply for mobile A, submitting A
        // repeats the stored message, while typing a different mobile B passes this check even
        // though flag stays true.
        if (mobile.equals(lastCheckedMobile) && flag) {
            showToast(sms_error_happened);
            return;
        }
        // 验证码校验
        String identifyingCode = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(identifyingCode)) {
            showFieldError(codeInput, getString(R.string.modify_activity_code_hint));
            return;
        }
        // 验证码长度校验
        if (identifyingCode.length() < 6) {
            showToastResource(R.string.drawings_my_sms_code_error);
            codeInput.requestFocus();
            return;
        }
        // 新密码长度校验
        String password = passwordInput.getText().toString().trim();
        if (!StringUtils.isLengthInRange(password, 6, 12)) {
            showFieldError(passwordInput, getString(R.string.register_activity_password_hint));
            return;
        }
        // 身份证号的校验
        String idCard = "";
        // The ID card is required when the last code reply asked for it, or when the row is
        // visible for another reason, such as the stored flag or home_status in findViews.
        if (needIdCard == 1 || rootView.findViewById(R.id.ll_reset_fragment_idcard).getVisibility() == View.VISIBLE) {
            idCard = idCardInput.getText().toString().trim();
            if (StringUtils.isEmpty(idCard)) {
                showFieldError(idCardInput, getString(R.string.reset_pwd_idcard_number_hint));
                return;
            }
        }
        showDialogRes(R.string.base_dialog_text_submit);
        // 判断是否登录
        if (UserContext.isLoggedIn()) {
            // The logged-in path sends no ID card, even if one was entered and checked above; only
            // findPassword receives needIdCard and idCard.
            passwordApi.modifyPassword(mobile, password, identifyingCode);
        } else {
            passwordApi.findPassword(mobile, password, identifyingCode, needIdCard, idCard);
        }
    }

    /**
     * 手机短信校验
     */
    private void requestSmsCode() {
        // Uses the same mobile choice and check as submitReset, but without the 1100001 block, so
        // a code can be requested again for a blocked number; a successful reply clears flag.
        String mobile = "";
        // 判断是否登录
        if (UserContext.isLoggedIn()) {
            mobile = loginMobile;
        } else {
            mobile = mobileInput.getText().toString().trim();
        }
        // 手机号校验
        if (!StringUtils.isMobile(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        showDialogRes(R.string.base_dialog_text_request);
        // 判断是否登录
        if (UserContext.isLoggedIn()) {
            // The third argument is 4 when logged in and 3 otherwise, chosen by the same login
            // test that picks the countdown key.
            smsSender.sendPhoneCode(0, mobile, 4);
        } else {
            smsSender.sendPhoneCode(0, mobile, 3);
        }
    }

    @Override
    protected void onMessage(Message pMsg) {
        // The dialog is dismissed for every message before the switch, including what codes not
        // handled below, so the dialog from showDialogRes closes on any reply.
        super.onMessage(pMsg);
        dismissDialog();
        DynaCommonResult dynaCommonResult;
        String mobileStr;
        String msg = "";
        switch (pMsg.what) {
            case 268435462: // 获取手机验证码
                dynaCommonResult = (DynaCommonResult) pMsg.obj;
                // Only retcode 200 counts as success. Any other code shows the server message, and
                // 1100001 also records that message, the mobile and flag for submitReset.
                if (200 != dynaCommonResult.retcode) {
                    msg = dynaCommonResult.msg;
                    showToast(msg);
                    if (dynaCommonResult.retcode == 1100001) {
                        sms_error_happened = msg;
                        flag = true;
                        lastCheckedMobile = UserContext.isLoggedIn() ? loginMobile : mobileInput.getText().toString().trim();
                    }
                } else {
                    // 验证码请求是否错误，设为假
                    flag = false;
                    // 倒计时
                    if (UserContext.isLoggedIn()) {
                        CountdownUtils.saveDefaultExpireTime("sms_modify_password");
                    } else {
                        CountdownUtils.saveDefaultExpireTime("sms_find_password");
                    }
                    countDownTimer = CountdownUtils.startSingleCountdown(getCodeButton,
                            UserContext.isLoggedIn() ? "sms_modify_password" : "sms_find_password");
                    countDownTimer.start();
                    // 是否显示身份证输入框标记
                    updateIdCardVisibility(dynaCommonResult);
                    // 提示信息
                    mobileStr = UserContext.isLoggedIn() ? (loginMobile) : mobileInput.getText().toString().trim();
                    showToast(UiUtils.getDynamicCodeSuccessText(activity, mobileStr));

                }
                break;
            case 268435463: // 获取短信验证码失败
                showToastResource(R.string.base_server_error_tip);
                break;
            case 536870915: // 修改密码返回
                dynaCommonResult = (DynaCommonResult) pMsg.obj;
                // 处理
                if (200 != dynaCommonResult.retcode) {
                    msg = dynaCommonResult.msg;
                    showToast(msg);
                } else {
                    // 清空登录信息跳到登录界面
                    showToastResource(R.string.reset_pwd_success);
                    // Logout runs before the countdown reset and the redirect. login_mobile is
                    // stored from loginMobile, which holds the unmasked number; the bundle carries
                    // from = 2, and the broadcast also passes 2.
                    UserContext.logout();
                    // 清除验证码倒计时
                    CountdownUtils.resetExpireTime("sms_modify_password");
                    ConfigStore.put("login_mobile", loginMobile);
                    // from为2告诉登录界面
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 2);
                    UiUtils.sendHomeUpdateBroadcast(activity, 2);
                    UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, true);
                }
                break;
            case 536870916: // 修改密码失败
                showToastResource(R.string.base_server_error_tip);
                break;
            case 536870917: // 找回密码
                dynaCommonResult = (DynaCommonResult) pMsg.obj;
                // 处理
                if (200 != dynaCommonResult.retcode) {
                    // For 1100001 the find flow shows a local string resource instead of the
                    // server message, unlike the code-request branch, and it does not set flag.
                    if (dynaCommonResult.retcode == 1100001) {
                        showToastResource(R.string.code_1100001);
                    } else {
                        msg = dynaCommonResult.msg;
                        showToast(msg);
                    }
                } else {
                    showToastResource(R.string.reset_pwd_find_success);
                    CountdownUtils.resetExpireTime("sms_find_password");
                    // Stores the typed mobile. submitReset sends findPassword only when logged
                    // out, so no logout is done here.
                    ConfigStore.put("login_mobile", mobileInput.getText().toString().trim());
                    // 跳转
                    UiUtils.startActivitySafely(activity, LoginActivity.class, null, true);
                }
                break;
            case 536870918: // 找回密码失败
                showToastResource(R.string.base_server_error_tip);
                break;
        }
    }

    @Override
    public void onBack() {
        // 根据来源判断返回
        if (LoginActivity.class.getName().equals(fromPage)) {
            UiUtils.startActivitySafely(activity, LoginActivity.class, null, true);
        } else {
            activity.finish();
        }
    }

    @Override
    public void startStats() {
        // Needs findViews to have run, since titleView is assigned there.
        StatisFacade.onPageStart(this, getContext(), titleView.getText().toString());
    }

    /** 点击事件及统计 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back: // 返回
                onBack();
                recordAction("AE00037");
                break;
            case R.id.tv_reset_fragment_get_code: // 获取验证码
                // Without READ_SMS the code is not requested here; request code 3 routes the
                // answer to onRequestPermissionsResult, which then sends the request. The AE00038
                // event is recorded either way, with a title string chosen by login state.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS}, 3);
                } else {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(activity, 1);
                }
                if (UserContext.isLoggedIn()) {
                    recordEvent("AE00038", activity.getString(R.string.forget_pass_fragment_login_title));
                } else {
                    recordEvent("AE00038", activity.getString(R.string.reset_pwd_forget_pass));
                }
                break;
            case R.id.iv_reset_fragment_password_visibility: // 密码可见不可见切换
                // 当前为密文时切换为明文
                if (passwordMode == 2) {
                    passwordMode = 1;
                    // 设置密码可见
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // 移动光标
                    UiUtils.moveCursorToEnd(passwordInput);
                    // 图标选中
                    passwordVisibilityIcon.setSelected(true);
                } else {
                    passwordMode = 2;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    UiUtils.moveCursorToEnd(passwordInput);
                    passwordVisibilityIcon.setSelected(false);
                }
                if (UserContext.isLoggedIn()) {
                    recordEvent("AE00039", activity.getString(R.string.forget_pass_fragment_login_title));
                } else {
                    recordEvent("AE00039", activity.getString(R.string.reset_pwd_forget_pass));
                }
                break;
            case R.id.tv_reset_fragment_btn: // 提交修改
                // submitReset may return early on a validation failure; the AE00040 event is still
                // recorded after it.
                submitReset();
                if (UserContext.isLoggedIn()) {
                    recordEvent("AE00040", activity.getString(R.string.forget_pass_fragment_login_title));
                } else {
                    recordEvent("AE00040", activity.getString(R.string.reset_pwd_forget_pass));
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so findViews and initData run only on the first
        // call; later calls reuse it along with any text already entered.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_forget_password, null);
            // 试着加载控件
            findViews();
            // 试着加载数据
            initData();
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as on a cancelled request, is ignored and no code is sent.
        if (grantResults.length == 0)
            return;
        switch (requestCode) {
            case 3:
                // Only the first grant result is read, matching the single READ_SMS entry
                // requested in onClick. The code is requested whatever the outcome: at once when
                // granted or not permanently denied, or after the permission dialog's onDone when
                // permanently denied; startDeviceService runs only when granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(activity, 1);
                } else {
                    if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                        UiUtils.showPermissionDialog(activity, new Callback() {
                            @Override
                            public void onDone() {
                                requestSmsCode();
                            }
                        });
                    } else {
                        requestSmsCode();
                    }
                }
                break;
            default:
        }
    }
}
