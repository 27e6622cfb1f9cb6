/*
 * Lets the user reset the withdrawal password by entering an SMS code, the new password and an ID
 * card number. onCreateView builds the view once, shows the masked mobile number and creates the
 * countdown for the send-code button. Clicks then drive the SMS request, the password visibility
 * toggle and the submit. Both server calls answer through onMessage. A successful code request
 * saves an expiry under the shared countdown key and starts the timer, and a successful reset
 * clears that key and closes the activity. Sending a code first checks READ_SMS, and if the
 * permission is missing the send happens in onRequestPermissionsResult, which matches the same
 * request code.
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
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;

/**
 * 类   名：ModifyDrawingsPasswordFragment
 * 类描述：提现密码修改
 */
public class ModifyDrawingsPasswordFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView mobileText;
    private ClearEditText smsCodeEdit;
    private TextView getCodeButton;
    private ClearEditText newPasswordEdit;
    private ImageView visibleToggle;
    private ClearEditText idCardEdit;
    /**
     * Set by showMobileAndCountdown from the current user, and used for the SMS request and for
     * the code-sent toast.
     */
    private String mobile;
    private ProfileApi smsRequester;
    private AccountView passwordModifier;

    /**
     * Kept so that onDestroy can cancel it; it is replaced each time a code is sent successfully.
     */
    private SmsCountDownTimer countdownTimer;

    void setupViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.set_cash_pass_title);

        mobileText = (TextView) rootView.findViewById(R.id.tv_set_cash_pass_mobile);
        smsCodeEdit = (ClearEditText) rootView.findViewById(R.id.tv_set_cash_pass_modify_sms_code);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_set_cash_pass_modify_get_code);
        getCodeButton.setOnClickListener(this);
        newPasswordEdit = (ClearEditText) rootView.findViewById(R.id.et_set_cash_pass_new_quondam);
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); /* 隐藏密码 */
        // The tag records whether the password is currently hidden. The toggle casts it to
        // Boolean, so it must be set before the first click.
        newPasswordEdit.setTag(true);
        visibleToggle = (ImageView) rootView.findViewById(R.id.et_set_cash_pass_new_password_visible);
        visibleToggle.setOnClickListener(this);
        idCardEdit = (ClearEditText) rootView.findViewById(R.id.set_cash_pass_id_card);
        rootView.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * Shows the message and moves focus to the field that failed validation.
     */
    private void showErrorAndFocus(EditText edit, String message) {
        showToast(message);
        edit.requestFocus();
    }

    /**
     * Shows the request dialog and asks for a code for mobile, which must already be set by
     * showMobileAndCountdown. The result arrives in onMessage.
     */
    private void requestSmsCode() {
        showDialogRes(R.string.base_dialog_text_request);
        smsRequester.sendPhoneCode(0, mobile, 8);
    }

    /**
     * Checks the SMS code, then the new password, then the ID card, and stops at the first
     * problem. The reset is sent only when all three pass.
     */
    void submit() {
        String smsCode = smsCodeEdit.getText().toString().trim();
        /* 输入的验证码为空时 */
        if (StringUtils.isEmpty(smsCode)) {
            showErrorAndFocus(smsCodeEdit, getString(R.string.modify_activity_code_hint));
            return;
        }
        // A trimmed code shorter than 6 characters is refused, while longer ones pass. For
        // example, "12345" is rejected and "1234567" goes through.
        if (6 > smsCode.length()) {
            showToastResource(R.string.drawings_my_sms_code_error);
            smsCodeEdit.requestFocus();
            return;
        }
        /* 输入的提现新密码为空时 */
        String newPassword = newPasswordEdit.getText().toString().trim();
        if (StringUtils.isEmpty(newPassword)) {
            showErrorAndFocus(newPasswordEdit, getString(R.string.set_cash_pass_drawings_password_tip));
            return;
        }
        /* 输入的身份证号为空时 */
        String idCard = idCardEdit.getText().toString().trim();
        if (StringUtils.isEmpty(idCard)) {
            showErrorAndFocus(idCardEdit, getString(R.string.set_cash_pass_id_card_hint));
            return;
        }
        showDialogRes(R.string.base_dialog_text_submit);
        // The server's answer arrives in onMessage.
        passwordModifier.resetCashPassword(newPassword, smsCode, idCard);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any countdown held here and drops the reference.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This branch answers the reset request. Success clears the saved expiry under the
        // countdown key and closes the activity; any other retcode shows the server's message.
        if (msg.what == 536870927) {
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            if (200 == response.retcode) {
                showToastResource(R.string.set_cash_pass_save_success);

                CountdownUtils.resetExpireTime("sms_modify_withdrawal_password");
                activity.finish();
            } else {
                showToast(response.msg);
            }
        } else if (msg.what == 536870928) {
            // A failed reset call only shows the generic server-error toast.
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 268435564) {
            // This branch answers the SMS request. On success the default expiry is saved under
            // the key first, and the countdown is then built from that same key and started.
            DynaCommonResult response = (DynaCommonResult) msg.obj;
            if (200 == response.retcode) {
                String key = "sms_modify_withdrawal_password";
                CountdownUtils.saveDefaultExpireTime(key);
                countdownTimer = CountdownUtils.startSingleCountdown(getCodeButton, key);
                countdownTimer.start();
                /* 提示验证码已发送 */
                showToast(UiUtils.getDynamicCodeSuccessText(activity, mobile));
            } else {
                showToast(response.msg);
            }
        } else if (msg.what == 268435565) {
            // A failed SMS call only shows the generic server-error toast.
            showToastResource(R.string.base_server_error_tip);
        }
    }

    void showMobileAndCountdown() {
        // Expects UserContext to hold a user. The number is shown masked, and the countdown for
        // the shared key is created but not started here.
        mobile = UserContext.getUser().getMobile();
        mobileText.setText(UiUtils.maskString(mobile, 2));
        countdownTimer = CountdownUtils.startSingleCountdown(
                getCodeButton, "sms_modify_withdrawal_password");
    }

    @Override
    public void onBack() {
        // Back always closes the host activity.
        activity.finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both services are fetched here, before any click can use them.
        passwordModifier = ServiceRegistry.get(AccountView.class);
        smsRequester = ServiceRegistry.get(ProfileApi.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00177");
                break;
            // Without READ_SMS, the permission is requested with request code 3 and the code is
            // sent later from onRequestPermissionsResult. With the permission, the code is sent at
            // once and the device service is started.
            case R.id.tv_set_cash_pass_modify_get_code:
                /* 请求短信时尝试获取READ_SMS权限 */
                /* 检查是否已经拥有了权限 */
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    /* 进行权限请求 */
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    requestSmsCode();
                    /*启动服务*/
                    PermissionUtils.startDeviceService(activity, 1);
                }
                /*埋点*/
                recordAction("AE00178");

                break;
            // Flips the tag and switches between plain and masked text, with the toggle selected
            // while the password is visible. The cursor is then put back at the end of the text.
            case R.id.et_set_cash_pass_new_password_visible:
                /* 控制新提现密码是否可见 */
                if ((Boolean) newPasswordEdit.getTag()) {
                    newPasswordEdit.setTag(false);
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); /*显示密码*/
                    visibleToggle.setSelected(true);
                } else {
                    newPasswordEdit.setTag(true);
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance()); /*隐藏密码*/
                    visibleToggle.setSelected(false);
                }
                UiUtils.moveCursorToEnd(newPasswordEdit);
                /*埋点*/
                recordAction("AE00179");

                break;
            case R.id.tv_save:
                // Validation and the reset request both happen in submit.
                submit();
                /*埋点*/
                recordAction("AE00180");

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view only on the first call, including the mobile number and
        // countdown setup. Later calls reuse the view after detaching it from its old parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_modify_drawings_password, null);
            setupViews();
            showMobileAndCountdown();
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
        // Empty results and other request codes are ignored. In every other case the code is still
        // requested: at once when the permission is granted (which also starts the device
        // service), after the dialog's callback when the denial is permanent, and directly after
        // an ordinary denial.
        if (grantResults.length == 0 || requestCode != 3) {
            return;
        }
        // Only the first result is read, because a single permission was requested.
        granted = grantResults[0] != PackageManager.PERMISSION_DENIED;
        if (granted) {
            requestSmsCode();
            /*启动服务*/
            PermissionUtils.startDeviceService(activity, 1);
        } else {
            // 如果用户选择了“不再提醒”，则需要弹出一个提示对话框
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
    }
}
