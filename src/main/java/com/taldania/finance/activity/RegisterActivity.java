/*
 * Runs a phone-number sign-up screen with mobile, password and SMS-code fields, a password
 * show/hide toggle, an agreement line with tappable links, and an image-code dialog. Taps all go
 * through onClick, which calls validation methods; these call the ProfileApi and AccountView
 * objects taken from ServiceRegistry in initViews. Results handled in onMessage are sorted by
 * msg.what. Depending on the branch, they show the image-code dialog, ask for READ_SMS before
 * requesting the SMS code, start the resend countdown, or finish sign-up. After a successful
 * sign-up the user info and login flags are stored, broadcasts go out, and goNextAfterRegister
 * leaves the screen.
 */
package com.taldania.finance.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tongdun.android.shell.FMAgent;

import com.taldania.finance.R;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.Callback;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.ClearEditText;
import com.taldania.finance.view.ImageCodeDialog;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * One onClick serves both the screen's views and the ImageCodeDialog, because initFromIntent
 * passes this activity as the dialog's listener for cancel, submit and image taps.
 */
public class RegisterActivity extends BasicActivity implements View.OnClickListener {

    private ClearEditText mobileInput;
    private ClearEditText passwordInput;
    /**
     * 2 means masked and 1 means shown; it starts at 2 to match the PasswordTransformationMethod
     * set in findViews.
     */
    private int passwordVisibility = 2;
    private ClearEditText codeInput;
    private TextView getCodeButton;
    private TextView agreementText;
    /**
     * Stays null until initViews assigns it from ServiceRegistry, like registerPresenter.
     */
    private ProfileApi smsPresenter;
    private ImageView passwordToggle;

    private ImageCodeDialog imageCodeDialog;
    /**
     * Set by checkMobileForCode and read by showImageCodeDialog; the other methods read the field
     * afresh into a local of the same name that hides this one.
     */
    private String mobile;

    /**
     * Rebuilt in initFromIntent and in onMessage for the "sms_register" key; only the onMessage
     * path calls start().
     */
    private SmsCountDownTimer countDown;

    private AccountView registerPresenter;

    /**
     * Both default to 3 when the extra is absent. fromType 4 makes goNextAfterRegister just
     * finish; fromType 1 and jumpFromType 6 or 7 set login flags in AppSettings after a successful
     * sign-up.
     */
    private int fromType, jumpFromType;

    /**
     * Must run after findViews, because it uses getCodeButton and agreementText found there.
     */
    private void initFromIntent(Intent intent) {
        // With a null intent both fields keep the int default 0, not 3.
        if (intent != null) {
            fromType = getIntent().getIntExtra("from", 3);
            jumpFromType = getIntent().getIntExtra("jumpFrom", 3);
        }
        // Uses the same "sms_register" key that onMessage saves an expiry under after a send and
        // resets after a successful sign-up.
        countDown = CountdownUtils.startSingleCountdown(getCodeButton, "sms_register");
        imageCodeDialog = new ImageCodeDialog(this);
        // The dialog ids tv_dialog_image_code_cancel, tv_dialog_image_code_submit and
        // iv_dialog_image_code are what onClick switches on for these three listeners.
        imageCodeDialog.setCancelButton(null, this);
        imageCodeDialog.setSubmitButton(null, this);
        imageCodeDialog.setImageClickListener(this);
        setAgreementText();
    }

    /**
     * Shows the message and moves focus to the field at fault, so the user lands on the field to
     * correct it.
     */
    private void showFieldError(EditText field, String value) {
        showToast(value);
        field.requestFocus();
    }

    /**
     * Adds one CJK title bracket on each side, so "Terms" becomes a 7-character string; those two
     * extra characters are counted in the span offsets of setAgreementText.
     */
    private String wrapBookTitle(String title) {
        return "\u300a" + title + "\u300b";
    }

    private void findViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(R.string.registier_activity_resister_title);
        findViewById(R.id.divher_view).setVisibility(View.GONE);
        mobileInput = (ClearEditText) findViewById(R.id.et_register_mobile);
        passwordInput = (ClearEditText) findViewById(R.id.et_register_password);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        codeInput = (ClearEditText) findViewById(R.id.et_register_code);
        passwordToggle = (ImageView) findViewById(R.id.iv_register_password_visibility);
        passwordToggle.setOnClickListener(this);
        findViewById(R.id.tv_register_register).setOnClickListener(this);
        findViewById(R.id.tv_register_go_login).setOnClickListener(this);
        getCodeButton = (TextView) findViewById(R.id.tv_register_get_code);
        getCodeButton.setOnClickListener(this);
        agreementText = (TextView) findViewById(R.id.tv_register_agreement);
        // LinkMovementMethod is what lets the ClickableSpans set in setAgreementText receive taps;
        // the transparent highlight keeps a tapped range from being tinted.
        agreementText.setMovementMethod(new LinkMovementMethod());
        agreementText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Joins intro, agreement label and an optional insurance title into one string, then makes the
     * label and title tappable. Example: an intro of 10 characters and a label of 6 give the first
     * span 10 to 16; a wrapped title of 8 characters then spans 16 to 24.
     */
    private void setAgreementText() {
        StringBuffer buffer = new StringBuffer();
        final String introText = getString(R.string.register_activity_agreement_text);
        buffer.append(introText);
        final String agreementLabel = getString(R.string.register_activity_agreement);
        buffer.append(agreementLabel);
        // The insurance link is added only when its URL is configured; the title defaults to
        // empty, in which case the wrapped title is just the two brackets.
        String insuranceUrl = ConfigStore.getString("complimentary_insurance_agreement_url");
        String insuranceTitle = "";
        if (StringUtils.isNotEmpty(insuranceUrl)) {
            insuranceTitle = wrapBookTitle(ConfigStore.getString("complimentary_insurance_agreement_title", ""));
            buffer.append(insuranceTitle);
        }
        SpannableString spanString = new SpannableString(buffer.toString());
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("title", getString(R.string.h5_register_agreement_title));
                b.putString("url", ConfigStore.getString("register_agreement_url"));
                UiUtils.startActivitySafely(RegisterActivity.this, WebActivity.class, b, false);
                trackEvent("AE00036");
            }

            // Does not call super, so only the colour is set and ClickableSpan's default underline
            // is not applied.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.blue_general_lable));
            }
        }, introText.length(), buffer.toString().indexOf(agreementLabel) + agreementLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // insuranceTitle is non-empty exactly when the URL check above passed, because the wrapped
        // title always holds at least the brackets.
        if (StringUtils.isNotEmpty(insuranceTitle)) {
            ClickableSpan insuranceClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("title", ConfigStore.getString("complimentary_insurance_agreement_title", ""));
                    b.putString("url", ConfigStore.getString("complimentary_insurance_agreement_url", ""));
                    UiUtils.startActivitySafely(RegisterActivity.this, WebActivity.class, b, false);
                    trackEvent("AE00255");
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.blue_general_lable));
                }
            };
            // The title was appended straight after intro and label, so its start is their
            // combined length.
            int insuranceStart = introText.length() + agreementLabel.length();
            int insuranceEnd = buffer.toString().indexOf(insuranceTitle) + insuranceTitle.length();
            spanString.setSpan(insuranceClickableSpan, insuranceStart, insuranceEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        agreementText.setText(spanString);
    }

    /**
     * Before leaving, starts DeviceService with do_type 7 and broadcasts a home-status update with
     * home_type 3. With fromType 4 it only finishes; otherwise it opens the configured
     * open-account page full screen, or MainActivity if no URL is configured.
     */
    private void goNextAfterRegister() {
        String url = ConfigStore.getString("register_success_open_account_url");
        Intent service_intent = new Intent(this, DeviceService.class);
        service_intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
        service_intent.putExtra("do_type", 7);
        startService(service_intent);
        Intent intent = new Intent();
        intent.setAction("com.taldania.finance.HOME_UPDATE_STATUS");
        intent.putExtra("home_type", 3);
        RegisterActivity.this.sendBroadcast(intent);
        if (fromType == 4) {
            finish();
        } else {
            if (StringUtils.isNotEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("isfull", true);
                bundle.putString("tag", "register_open_account");
                UiUtils.startActivitySafely(RegisterActivity.this, WebActivity.class, bundle, true);
            } else {
                UiUtils.startActivitySafely(RegisterActivity.this, MainActivity.class, null, true);
            }
        }
    }

    /**
     * Checks the fields in order and stops at the first failure: mobile format, password length
     * against 6 and 12 after trimming, code present, then code length. For example, a 5-character
     * code gets the SMS-code error toast. Only when all pass does it show the loading dialog and
     * call register with the FMAgent data.
     */
    private void submitRegister() {
        String mobile = mobileInput.getText().toString().trim();
        if (!StringUtils.isMobile(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (!StringUtils.isLengthInRange(password, 6, 12)) {
            showFieldError(passwordInput, getString(R.string.register_activity_password_hint));
            return;
        }
        String code = codeInput.getText().toString().trim();
        if (StringUtils.isEmpty(code)) {
            showFieldError(codeInput, getString(R.string.register_activity_code_hint_tip));
            return;
        }
        // Kept apart from the empty check because it shows a different message, as a resource
        // toast, without going through showFieldError.
        if (code.length() < 6) {
            showToastResource(R.string.drawings_my_sms_code_error);
            codeInput.requestFocus();
            return;
        }
        showLoadingDialog(R.string.base_dialog_text_submit);
        String ffdata = FMAgent.onEvent(this);
        registerPresenter.register(mobile, password, code, ffdata);
        ActivityUtils.hideSoftInput(RegisterActivity.this);
    }

    /**
     * Reads and validates the field again because the number may have changed since checkMobileForCode
     * validated it.
     */
    private void requestSmsCode() {
        String mobile = mobileInput.getText().toString().trim();
        if (!StringUtils.isMobile(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
            return;
        }
        // Reached only after an onMessage branch got retcode 200 or after the READ_SMS request
        // returned, whether the permission was granted or denied.
        smsPresenter.sendPhoneCode(0, mobile, 1);
    }

    /**
     * Called from several onMessage branches, including retcode 1000009, so the old entry is
     * cleared and a new image is loaded each time before the dialog is shown.
     */
    private void showImageCodeDialog() {
        imageCodeDialog.clearCode();
        // Uses the mobile stored by checkMobileForCode, not the current field text.
        imageCodeDialog.loadImage(UiUtils.buildSignedParams(mobile));
        imageCodeDialog.focusCode();
        imageCodeDialog.show();
    }

    /**
     * Validates the mobile number and asks the server whether an SMS code can be sent.
     */
    void checkMobileForCode() {
        // Stored in the field rather than a local because showImageCodeDialog later builds its
        // image request from it.
        mobile = mobileInput.getText().toString().trim();
        // Empty and malformed numbers get different messages; only a valid number reaches
        // checkNeedImageCode.
        if (StringUtils.isEmpty(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_null_hint));
        } else if (!StringUtils.isMobile(mobile)) {
            showFieldError(mobileInput, getString(R.string.register_activity_mobile_error));
        } else {
            ActivityUtils.hideSoftInput(RegisterActivity.this);
            smsPresenter.checkNeedImageCode(mobile, 1);
        }
    }

    @Override
    protected void onMessage(android.os.Message msg) {
        super.onMessage(msg);
        if (msg.what == 268435562) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                // The expiry for the key is saved before the countdown on the same key is rebuilt
                // and started.
                CountdownUtils.saveDefaultExpireTime("sms_register");
                countDown = CountdownUtils.startSingleCountdown(getCodeButton, "sms_register");
                countDown.start();
                // The toast text uses the current field contents, not the stored mobile.
                showToast(UiUtils.getDynamicCodeSuccessText(RegisterActivity.this, mobileInput.getText().toString().trim()));
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 268435563) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 536870921) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 == result.retcode) {
                showToastResource(R.string.register_activity_register_success);
                CountdownUtils.resetExpireTime("sms_register"); //设置默认结束时间，再次使用需要重新设置
                // saveUserInfo runs before getUser is read; if getUser still returns null, the
                // registration event is skipped.
                HomeDataParser.saveUserInfo(result);
                ConfigStore.put("key_register_success", true);
                UserInfo user = UserContext.getUser();
                if (user != null) {
                    TalkingDataAppCpa.onRegister(user.getAccountId());
                }
                // jumpFromType 7 and 6 are exclusive here; any other value sets neither flag.
                if (fromType == 1) {
                    AppSettings.getInstance().put("IS_HOME_LOGIN", true);
                }
                if (jumpFromType == 7) {
                    AppSettings.getInstance().put("IS_LIMIT_LOGIN", true);
                } else if (jumpFromType == 6) {
                    AppSettings.getInstance().put("IS_GET_MONEY_LOGIN", true);
                }
                // Both broadcasts go out before navigation, so listeners are notified even when
                // goNextAfterRegister only finishes.
                MessageBus.getInstance().broadcastEmpty(536870941);
                MessageBus.getInstance().broadcastEmpty(536870942);
                goNextAfterRegister();
            } else {
                showToast(result.msg);
            }
        } else if (msg.what == 536870922) {
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 536870937) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                // retcode 1000009 reopens the image dialog with its own error toast instead of
                // showing result.msg.
                if (result.retcode == 1000009) {
                    showImageCodeDialog();
                    showToastResource(R.string.img_dynamic_code_error);
                } else {
                    showToast(result.msg);
                }
            } else {
                // On success the dialog is closed and the SMS code is requested, unless READ_SMS
                // is missing. In that case the request uses code 3, and onRequestPermissionsResult
                // carries on from there.
                imageCodeDialog.dismiss();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 3);
                } else {
                    requestSmsCode();
                    // The device service is started only when READ_SMS is granted, both here and
                    // in onRequestPermissionsResult.
                    PermissionUtils.startDeviceService(this, 1);
                }
            }
        } else if (msg.what == 536870938) {
            showImageCodeDialog();
        } else if (msg.what == 268435480) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (200 != result.retcode) {
                showToast(result.msg);
            } else {
                showImageCodeDialog();
            }
        } else if (msg.what == 268435481) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    /**
     * 提交图形验证码
     */
    void submitImageCode() {
        String code = imageCodeDialog.getCode();
        // An empty entry gets a hint and no request is sent.
        if (StringUtils.isEmpty(code)) {
            showToastResource(R.string.img_dynamic_code_hint);
            return;
        }
        // Reads the field again rather than the stored mobile, so any edit made since
        // checkMobileForCode is what gets sent.
        String mobile = mobileInput.getText().toString().trim();
        showLoadingDialog(R.string.base_dialog_text_request);
        registerPresenter.verifyImageCode(mobile, code);
    }

    @Override
    protected void initViews() {
        smsPresenter = ServiceRegistry.get(ProfileApi.class);
        registerPresenter = ServiceRegistry.get(AccountView.class);
    }

    @Override
    public void onClick(View v) {
        // Each tracked event is sent after its action has run.
        switch (v.getId()) {
            case R.id.header_back:
                trackEvent("AE00031");
                ActivityUtils.hideSoftInput(RegisterActivity.this);
                finish();
                break;
            case R.id.iv_register_password_visibility:
                if (passwordVisibility == 2) { //show text
                    passwordVisibility = 1;
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Swapping the transformation method can reset the selection, so the cursor is
                    // put back at the end; the toggle's selected state follows the visibility.
                    UiUtils.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(true);
                } else { //hide text
                    passwordVisibility = 2;
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    UiUtils.moveCursorToEnd(passwordInput);
                    passwordToggle.setSelected(false);
                }
                trackEvent("AE00032");
                break;
            case R.id.tv_register_get_code:
                checkMobileForCode();
                trackEvent("AE00033");
                break;
            case R.id.tv_register_register:
                submitRegister();
                trackEvent("AE00034");
                break;
            case R.id.tv_register_go_login:
                UiUtils.startActivitySafely(RegisterActivity.this, LoginActivity.class, null, false);
                trackEvent("AE00035");
                break;
            case R.id.iv_dialog_image_code:
                // Tapping the image reloads it using the current field text.
                String mobile = mobileInput.getText().toString().trim();
                imageCodeDialog.loadImage(UiUtils.buildSignedParams(mobile));
                break;
            case R.id.tv_dialog_image_code_cancel:
                imageCodeDialog.dismiss();
                break;
            case R.id.tv_dialog_image_code_submit:
                submitImageCode();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        initFromIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which Android delivers when the request is cancelled, is ignored,
        // and no code is requested.
        if (grantResults.length == 0)
            return;
        switch (requestCode) {
            case 3:
                // Any result other than DENIED counts as granted.
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    requestSmsCode();
                    PermissionUtils.startDeviceService(this, 1);
                } else {
                    // If the user can no longer be asked, a dialog is shown first and the code is
                    // requested in its callback; otherwise the code is requested at once. The
                    // device service is not started on either denied path.
                    if (PermissionUtils.isPermanentlyDenied(this, permissions[0])) {
                        UiUtils.showPermissionDialog(RegisterActivity.this, new Callback() {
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
        }
    }
}
