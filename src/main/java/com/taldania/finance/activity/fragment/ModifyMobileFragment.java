/*
 * Runs the two-step change of the bound mobile number. In step 1 a code is sent to the current
 * number and verified. In step 2 a code is sent to the new number, and the old number, the new
 * number and both codes are submitted together. onCreateView builds the view once and then calls
 * initServiceTip, which creates both countdowns and makes the hotline clickable in the tip text.
 * The step field records which number the last code request was for, so onMessage starts the
 * matching countdown and a permission result sends to the right number. A successful change clears
 * both countdown keys, logs the user out, stores the new number for login and opens LoginActivity.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.sms.ProfileApi;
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

/**
 * 类   名：ModifyMobileFragment
 * 类描述：我的--更换绑定手机号码(步骤1，步骤2) UI
 */
public class ModifyMobileFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    // 当前步骤
    private int step = 1;
    // 当前步骤控件
    private TextView mobileText;
    private ClearEditText oldCodeEdit;
    private TextView getOldCodeButton;
    private TextView serviceTelText;
    private ClearEditText newMobileEdit;
    private ClearEditText newCodeEdit;
    private TextView getNewCodeButton;
    /**
     * True while the submit layout is visible; onBack uses it to return to step 1 instead of
     * closing.
     */
    private boolean submitStepShown = false;
    private ProfileApi smsRequester;
    private AccountView accountModifier;
    /**
     * Countdowns for the old-number and new-number send buttons, each tied to its own stored key.
     */
    private SmsCountDownTimer oldCountdownTimer;
    private SmsCountDownTimer newCountdownTimer;

    /**
     * Filled in initServiceTip from config, or from the string resource when the config value is
     * empty. ServiceCallSpan dials it.
     */
    private String serviceTel; // 服务热线，用于打电话

    /**
     * Shows the message and moves focus to the field that failed validation.
     */
    private void showErrorAndFocus(EditText edit, String message) {
        showToast(message);
        edit.requestFocus();
    }

    /**
     * Calls showFirstStep first to show step 1 with the submit layout hidden. That only needs
     * rootView, which is already inflated.
     */
    private void setupViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.modify_mobile_title);
        // 初始化第一步
        showFirstStep();
        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);
        mobileText = (TextView) rootView.findViewById(R.id.tv_quondam_mobile);
        // Shows the current number masked; this expects a logged-in user.
        mobileText.setText(UiUtils.maskString(UserContext.getUser().getMobile(), 2));
        serviceTelText = (TextView) rootView.findViewById(R.id.tv_service_tel);
        oldCodeEdit = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_old_code);
        getOldCodeButton = (TextView) rootView.findViewById(R.id.tv_modify_mobile_get_old_code);
        getOldCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_modify_mobile_next).setOnClickListener(this);
        // 初始化第二步
        newMobileEdit = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_new_mobile);
        newCodeEdit = (ClearEditText) rootView.findViewById(R.id.et_modify_mobile_get_new_code);
        getNewCodeButton = (TextView) rootView.findViewById(R.id.tv_modify_mobile_get_new_code);
        getNewCodeButton.setOnClickListener(this);
        rootView.findViewById(R.id.tv_modify_mobile_submit).setOnClickListener(this);
    }

    /**
     * 初始化验证码倒计时，并设置可拨打的服务电话提示，服务电话无配置时使用默认值
     */
    private void initServiceTip() {
        // The timers returned here are not started; onMessage builds and starts new ones after a
        // code is sent successfully.
        oldCountdownTimer = CountdownUtils.startSingleCountdown(getOldCodeButton, "sms_modify_mobile_old");
        newCountdownTimer = CountdownUtils.startSingleCountdown(getNewCodeButton, "sms_modify_mobile_new");
        serviceTel = ConfigStore.getString("boc_customer_service_line");
        // 配置的值为空则使用默认值
        if (StringUtils.isEmpty(serviceTel))
            serviceTel = activity.getString(R.string.modify_mobile_boc_customer_service_line);

        /* 设置服务电话部分可点，文字为蓝色 */
        String message = String.format(getString(R.string.modify_mobile_tip_service), serviceTel);
        int serviceTelLength = serviceTel.length();
        int trailingChars = 4; // 提示文案末尾不可点的字符数
        // telStart is where the number starts, on the rule that the formatted text ends with the
        // number plus exactly 4 more characters. For a 30-character message and an 11-digit
        // number, telStart = 30 - 4 - 11 = 15, so characters 15 to 25 are clickable. A template with a
        // different ending shifts the span, and a negative telStart makes setSpan throw.
        int telStart = message.length() - trailingChars - serviceTelLength;
        SpannableString ss = new SpannableString(message);
        // The span covers only the number, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the link.
        ss.setSpan(new ServiceCallSpan(), telStart, message.length() - trailingChars, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceTelText.setText(ss);
        // LinkMovementMethod is what routes taps in the TextView to the ClickableSpan.
        serviceTelText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 提交更换号码
     */
    private void submitNewMobile() {
        // Checks the new number's format, then its code, which must be non-empty and at least 6
        // characters. The old code is taken as it is currently typed in the step-1 field, with no
        // check here.
        String newMobile = newMobileEdit.getText().toString().trim();
        // 输入的新手机号有效
        if (!StringUtils.isMobile(newMobile)) {
            showErrorAndFocus(newMobileEdit, getString(R.string.register_activity_mobile_error));
            return;
        }
        String newCode = newCodeEdit.getText().toString().trim();
        // 输入的新手机号的验证码为空时
        if (StringUtils.isEmpty(newCode)) {
            showErrorAndFocus(newCodeEdit, getString(R.string.modify_activity_new_code_hint));
            return;
        }
        // 手机验证码长度不对
        if (6 > newCode.length()) {
            showToastResource(R.string.drawings_my_sms_code_error);
            newCodeEdit.requestFocus();
            return;
        }
        String oldMobile = UserContext.getUser().getMobile(); // 旧手机号
        String oldCode = oldCodeEdit.getText().toString().trim(); // 旧手机号的验证码
        showDialogRes(R.string.base_dialog_text_submit);
        // The result arrives in onMessage.
        accountModifier.changeMobileNumber(oldMobile, oldCode, newMobile, newCode);
    }

    private void requestOldCode() {
        String oldMobile = UserContext.getUser().getMobile();
        // Setting step 1 makes onMessage treat the response as the old number's code.
        step = 1;
        showDialogRes(R.string.base_dialog_text_request);
        // sms一次性修改手机类型
        smsRequester.sendPhoneCode(0, oldMobile, 5);
    }

    private void requestNewCode() {
        // An invalid new number is refused before step is changed, so within this method step
        // becomes 2 only after the number passes.
        String newMobile = newMobileEdit.getText().toString().trim();
        // 输入的新手机号有效
        if (!StringUtils.isMobile(newMobile)) {
            showErrorAndFocus(newMobileEdit, getString(R.string.register_activity_mobile_error));
            return;
        }
        step = 2;
        showDialogRes(R.string.base_dialog_text_request);
        // sms一次性修改手机类型
        smsRequester.sendPhoneCode(0, newMobile, 6);
    }

    void showFirstStep() {
        // Shows the step-1 layout, hides the submit layout and clears the flag that onBack reads.
        submitStepShown = false;
        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.GONE);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This branch answers either code request. step decides which key receives the saved
        // expiry and which button's countdown starts. For example, after the new-number button is
        // tapped, step is 2 and the new countdown runs.
        if (msg.what == 268435462) {
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            if (200 == response.retcode) {
                if (this.step == 1) {
                    CountdownUtils.saveDefaultExpireTime("sms_modify_mobile_old");
                    oldCountdownTimer = CountdownUtils.startSingleCountdown(getOldCodeButton, "sms_modify_mobile_old");
                    oldCountdownTimer.start();
                    /* 提示验证码已发送 */
                    showToast(UiUtils.getDynamicCodeSuccessText(activity, UserContext.getUser().getMobile()));
                } else {
                    CountdownUtils.saveDefaultExpireTime("sms_modify_mobile_new");
                    newCountdownTimer = CountdownUtils.startSingleCountdown(getNewCodeButton, "sms_modify_mobile_new");
                    newCountdownTimer.start();
                    /* 提示验证码已发送 */
                    showToast(UiUtils.getDynamicCodeSuccessText(activity, newMobileEdit.getText().toString().trim()));
                }
            } else {
                showToast(response.msg);
            }
        } else if (msg.what == 268435463) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 536870983) {
            // This branch answers the old-code verification; success switches to the submit
            // layout.
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            if (200 == response.retcode) {
                // 第一次验证码成功，进入第二步
                showSubmitStep();
            } else {
                showToast(response.msg);
            }
        } else if (msg.what == 536870984) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 536870919) {
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            // This branch answers the final change. Success clears both saved expiries, logs the
            // user out and stores the new number under login_mobile before opening LoginActivity.
            if (200 == response.retcode) {
                showToastResource(R.string.modify_mobile_modify_success);
                CountdownUtils.resetExpireTime("sms_modify_mobile_old");
                CountdownUtils.resetExpireTime("sms_modify_mobile_new");
                UserContext.logout();
                ConfigStore.put("login_mobile", newMobileEdit.getText()
                        .toString().trim()); // 更新当前的登录账号
                UiUtils.startActivitySafely(activity, LoginActivity.class, null, true);
            } else {
                showToast(response.msg);
            }
        } else if (msg.what == 536870920) {
            // Failures of all three calls show the same generic server-error toast.
            showToastResource(R.string.base_server_error_tip);
        }
    }

    void showSubmitStep() {
        // Hides step 1, shows the submit layout and sets the flag, so back returns to step 1.
        submitStepShown = true;
        rootView.findViewById(R.id.ll_modify_mobile_step_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.ll_modify_mobile_submit).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBack() {
        // From the submit layout, back goes to step 1; from step 1 it closes the host activity.
        if (submitStepShown) {
            showFirstStep();
        } else {
            activity.finish();
        }
    }

    @Override
    protected void initViews() {
        // Both services are fetched here, before any click can use them.
        smsRequester = ServiceRegistry.get(ProfileApi.class);
        accountModifier = ServiceRegistry.get(AccountView.class);
    }

    void verifyOldCode() {
        // Uses the same rules as the new code: non-empty and at least 6 characters after trimming,
        // so "12345" is refused. A code that passes is sent with the current number for
        // verification.
        String oldCode = oldCodeEdit.getText().toString().trim();
        // 输入的原手机号的验证码为空时
        if (StringUtils.isEmpty(oldCode)) {
            showErrorAndFocus(oldCodeEdit, getString(R.string.modify_activity_code_hint));
            return;
        }
        // 手机验证码长度不对
        if (6 > oldCode.length()) {
            showToastResource(R.string.drawings_my_sms_code_error);
            oldCodeEdit.requestFocus();
            return;
        }
        showDialogRes(R.string.base_dialog_text_request);
        String mobile = UserContext.getUser().getMobile();
        this.accountModifier.verifyOldMobile(mobile, oldCode);
    }

    void requestCurrentCode() {
        // Sends to the number for the current step, and does nothing for any other step value. It
        // is used after permission results because the click that asked for the permission had
        // already set step.
        if (this.step == 1)
            requestOldCode();
        else if (this.step == 2)
            requestNewCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                onBack();
                /*埋点*/
                recordAction("AE00057");
                break;
            case R.id.tv_modify_mobile_get_old_code:
                // step is set before the permission check, so that onRequestPermissionsResult,
                // through requestCurrentCode, later sends to the old number.
                this.step = 1; // 第一步
                /* 请求短信时尝试获取READ_SMS权限 */
                /* 检查是否已经拥有了权限 */
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    /* 进行权限请求 */
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    requestOldCode();
                    /*启动服务*/
                    PermissionUtils.startDeviceService(activity, 1);
                }
                /*埋点*/
                recordAction("AE00060");
                break;
            case R.id.tv_modify_mobile_next:
                verifyOldCode();
                /*埋点*/
                recordAction("AE00058");
                break;
            case R.id.tv_modify_mobile_get_new_code:
                // Setting step 2 here makes a later permission result send to the new number, and
                // makes onMessage start the new countdown.
                this.step = 2; // 第二步
                /* 请求短信时尝试获取READ_SMS权限 */
                /* 检查是否已经拥有了权限 */
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    /* 进行权限请求 */
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    requestNewCode();
                    /*启动服务*/
                    PermissionUtils.startDeviceService(activity, 1);
                }
                /*埋点*/
                recordAction("AE00061");
                break;
            case R.id.tv_modify_mobile_submit:
                /* 最后一步，确认更换 */
                submitNewMobile();
                /*埋点*/
                recordAction("AE00059");

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view, including the countdowns and the hotline tip, only on the
        // first call. Later calls reuse the view after detaching it from its old parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_modify_mobile, null);
            setupViews();
            initServiceTip();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        boolean granted;
        // Empty results and other request codes are ignored. Otherwise the code for the current
        // step is still requested: at once when the permission is granted, after the dialog's
        // callback when the denial is permanent, and directly after an ordinary denial.
        if (grantResults.length == 0 || requestCode != 3) {
            return;
        }
        // Only the first result is read, because a single permission was requested.
        granted = grantResults[0] != PackageManager.PERMISSION_DENIED;
        if (granted) {
            requestCurrentCode();
            /*启动服务*/
            PermissionUtils.startDeviceService(activity, 1);
        } else {
            // 如果用户选择了“不再提醒”，则需要弹出一个提示对话框
            if (PermissionUtils.isPermanentlyDenied(activity, permissions[0])) {
                UiUtils.showPermissionDialog(activity, new Callback() {
                    @Override
                    public void onDone() {
                        requestCurrentCode();
                    }
                });
            } else {
                requestCurrentCode();
            }
        }
    }

    /**
     * Tapping the number opens the dialer pre-filled with serviceTel; ACTION_DIAL does not place
     * the call.
     */
    private class ServiceCallSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceTel));
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set and super is not called, so ClickableSpan's default link
            // underline is not applied.
            ds.setColor(getResources().getColor(R.color.blue_general_lable));
        }
    }
}
