/*
 * Collects the carrier service password and an SMS verification code for the logged-in user's
 * mobile number, and submits them for operator authorization. onCreateView inflates the layout
 * once, wires the listeners in findViews and fills in the masked mobile, hotline and agreement
 * text in initData. Requests go out through the HomeService and ProfileApi fetched in initViews.
 * Their replies come back as messages to onMessage, which either shows the server message, starts
 * the resend countdown, or marks the bind as successful and finishes. finishWithResult always
 * returns RESULT_OK with an isSuccess flag that is true only after an authorization reply with
 * retcode 200.
 */
package com.taldania.finance.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.AffirmDialog;

public class OperatorFragment extends BasicFragment implements View.OnClickListener {
    private Activity activity;
    private View rootView;

    private ClearEditText mobileInput;
    private ClearEditText passwordInput;
    private ClearEditText codeInput;

    private TextView getCodeView;
    private ImageView passwordToggle;
    private TextView serviceTelView;

    private TextView agreementView;

    /**
     * Timer bound to getCodeView under the key "sms_operator_password". onMessage replaces it with
     * a new one each time a code is sent successfully.
     */
    private SmsCountDownTimer countDown;

    /**
     * Read from the intent's "authstatus" extra (default 0), but submit overwrites it with 1
     * before sending.
     */
    private int authStatus;

    /**
     * Stays false until an authorization reply carries retcode 200. It is returned to the caller
     * as the "isSuccess" extra.
     */
    private boolean bindSuccess;

    private HomeService authApi;
    private ProfileApi smsApi;

    /**
     * Shows the message in a toast, then moves focus to the field that failed validation.
     */
    private void showErrorAndFocus(EditText editView, String msg) {
        showToast(msg);
        editView.requestFocus();
    }

    /**
     * Sends the code to the full mobile number from UserContext, not to the text in mobileInput,
     * which holds only a masked copy. The request dialog stays up until the reply reaches
     * onMessage.
     */
    private void requestSmsCode() {
        String mobile = UserContext.getUser().getMobile();
        showDialogRes(R.string.base_dialog_text_request);
        smsApi.sendPhoneCode(0, mobile, 10);
    }

    void findViews() {
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.operator_title);
        mobileInput = (ClearEditText)rootView.findViewById(R.id.et_operator_mobile);
        // Disabled because it shows a masked number; every request reads the real number from
        // UserContext instead.
        mobileInput.setEnabled(false);
        passwordInput = (ClearEditText)rootView.findViewById(R.id.et_operator_password);
        codeInput = (ClearEditText)rootView.findViewById(R.id.et_operator_code);
        getCodeView = (TextView)rootView.findViewById(R.id.tv_operator_get_code);
        getCodeView.setOnClickListener(this);
        passwordToggle = (ImageView) rootView.findViewById(R.id.iv_operator_password_visibility);
        passwordToggle.setOnClickListener(this);
        // The tag holds the current visibility state, which onClick unboxes as a boolean. It must
        // be set here, or that cast would fail on a null tag.
        passwordToggle.setTag(false);
        rootView.findViewById(R.id.tv_operator_forget_service).setOnClickListener(this);
        serviceTelView = (TextView)rootView.findViewById(R.id.tv_operator_service_tel);
        serviceTelView.setOnClickListener(this);
        // Binds the get-code button to the same countdown key that onMessage later saves, resets
        // and rebinds.
        countDown = CountdownUtils.startSingleCountdown(getCodeView, "sms_operator_password");
        agreementView = (TextView)rootView.findViewById(R.id.tv_operator_agreement);
        agreementView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_operator_submit).setOnClickListener(this);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // On success the new expiry is saved before the timer is rebound, so the fresh timer is
        // built after that save, then started. The success toast names the unmasked mobile. A
        // non-200 reply only shows the server message and leaves the countdown untouched.
        if (msg.what == 268435462) {
            DynaCommonResult data = (DynaCommonResult)msg.obj;
            if (200 != data.retcode) {
                showToast(data.msg);
            } else {
                CountdownUtils.saveDefaultExpireTime("sms_operator_password");
                countDown = CountdownUtils.startSingleCountdown(getCodeView, "sms_operator_password");
                countDown.start();
                showToast(UiUtils.getDynamicCodeSuccessText(activity, UserContext.getUser().getMobile()));
            }
        } else if (msg.what == 268435463) {
            // Transport failures of either request show the generic server error tip and change no
            // state.
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 1610612747) {
            DynaCommonResult data = (DynaCommonResult)msg.obj;
            if (200 != data.retcode) {
                showToast(data.msg);
            } else {
                // Set before finishWithResult so the result intent carries true. Resetting the
                // expiry clears the stored countdown for this key.
                bindSuccess = true;
                CountdownUtils.resetExpireTime("sms_operator_password");
                finishWithResult();
            }
        } else if (msg.what == 1610612748) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    void initData() {
        Intent intent = activity.getIntent();
        authStatus = intent.getIntExtra("authstatus", 0);
        // Only a masked form of the mobile is displayed; the unmasked value is still what every
        // request sends.
        mobileInput.setText(UiUtils.maskString(UserContext.getUser().getMobile(), 2));
        // Built as HTML so Html.fromHtml renders the carrier code in the link colour.
        String service = "或拨打运营商服务热线 <font color='#507daf'>" + UserContext.getUser().carriercode + "</font> 找回";
        serviceTelView.setText(Html.fromHtml(service));
        String txt = getString(R.string.operator_agreement);
        // The coloured agreement title is passed as the format argument of the tips string, then
        // parsed as HTML.
        String agreement = String.format(getString(R.string.operator_agreement_tips), "<font color='#507daf'>" + txt + "</font>");
        agreementView.setText(Html.fromHtml(agreement));
    }

    @Override
    public void onBack() {
        finishWithResult();
    }

    @Override
    protected void initViews() {
        authApi = ServiceRegistry.get(HomeService.class);
        smsApi = ServiceRegistry.get(ProfileApi.class);
    }

    /**
     * Checks run in order: non-empty password, non-empty code, then a code of at least 6
     * characters after trimming. The first failing check shows its message, focuses its field and
     * returns, so only one error appears. For example, a code of "12345" passes the empty check
     * and fails the length check. On success authStatus becomes 1, and authorizeOperator is called
     * with the mobile, 1, 2, the password and the code; its reply is handled in onMessage.
     */
    void submit() {
        String password = passwordInput.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            showErrorAndFocus(passwordInput, "请输入服务密码");
            return;
        }
        String authCode = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(authCode)) {
            showErrorAndFocus(codeInput, "请输入手机短信验证码");
            return;
        }
        // Only a minimum length is checked, so codes longer than 6 characters are submitted as
        // typed.
        if(authCode.length() < 6) {
            showToastResource(R.string.drawings_my_sms_code_error);
            codeInput.requestFocus();
            return;
        }
        showDialogRes(R.string.base_dialog_text_submit);
        authStatus = 1;
        authApi.authorizeOperator(UserContext.getUser().getMobile(), authStatus, 2, password, authCode);
    }

    /**
     * Hides the keyboard before finishing. The result code is always RESULT_OK, so the caller must
     * read "isSuccess". Back navigation also comes here and therefore reports false unless
     * authorization has already succeeded.
     */
    void finishWithResult() {
        ActivityUtils.hideSoftInput(activity);
        Intent data = new Intent();
        data.putExtra("isSuccess", bindSuccess);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Informational dialog with a single button that only dismisses it.
     */
    void showModifyDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        dialog.setTitleText(getString(R.string.operator_modify_dialog_title));
        dialog.setMessageText(getString(R.string.operator_modify_dialog_content));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setOkButton(getString(R.string.operator_dialog_i_know_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                onBack();
                recordAction("AE00183");
                break;
            case R.id.iv_operator_password_visibility:
                boolean visible = (boolean)passwordToggle.getTag();
                if (!visible) {
                    // Switches between plain and masked text, and moves the cursor to the end
                    // after each switch. The tag and the selected state change together so the
                    // icon matches the stored state.
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    UiUtils.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(true);
                    passwordToggle.setTag(true);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    UiUtils.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(false);
                    passwordToggle.setTag(false);
                }
                recordAction("AE00185");
                break;
            case R.id.tv_operator_get_code:
                // READ_SMS is requested with code 3, which onRequestPermissionsResult matches. If
                // the permission is already granted, the code is requested at once and
                // startDeviceService is called with 1.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_SMS},
                            3);
                } else {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(activity, 1);
                }
                recordAction("AE00184");
                break;
            case R.id.tv_operator_forget_service:
                showModifyDialog();
                recordAction("AE00187");
                break;
            case R.id.tv_operator_submit:
                submit();
                recordAction("AE00186");
                break;
            case R.id.tv_operator_agreement:
                Intent intent = new Intent(activity, WebActivity.class);
                // The agreement page URL is read from ConfigStore under "secrecy_agreement_url".
                intent.putExtra("url", ConfigStore.getString("secrecy_agreement_url"));
                intent.putExtra("title", getString(R.string.operator_agreement_tittle));
                startActivity(intent);
                recordAction("AE00188");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached. When the fragment's view is recreated, the cached
        // view is detached from its old parent first, because a View that still has a parent
        // cannot be added to the new container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_operator, null);
            findViews();
            initData();
        } else {
            ViewGroup viewGroup = (ViewGroup)rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 3) {
            // Even on denial the SMS code is still requested. If the denial is permanent, a
            // permission dialog is shown first and the request goes out from its onDone callback.
            // startDeviceService runs only when the permission is granted.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (PermissionUtils.isPermanentlyDenied(activity,  permissions[0])) {
                    UiUtils.showPermissionDialog(activity, new Callback() {
                        @Override
                        public void onDone() {
                            requestSmsCode();
                        }
                    });
                } else {
                    requestSmsCode();
                }
            } else {
                requestSmsCode();
                PermissionUtils.startDeviceService(activity, 1);
            }
        }
    }
}
