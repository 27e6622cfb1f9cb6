/*
 * Collects an SMS verification code in a dialog that neither the back key nor an outside tap can
 * cancel, and passes the result or a close event to an SmsCodeListener. The caller sets the number
 * with setPhone, which builds a countdown timer on the get-code button. The caller then calls
 * sendCode once a code is sent, which stores an expiry and starts the countdown. A bizType of "1"
 * keys the countdown on the phone number plus a fixed suffix; any other value keys it on the token
 * with the given timeout.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.SmsCountDownTimer;
import com.taldania.finance.utils.UiUtils;

public class SmsCodeDialog2 extends Dialog implements View.OnClickListener {
    private String token;
    private Context context;
    private EditText codeInput;
    private TextView submitButton;
    private TextView getCodeButton;
    private TextView errorText;
    private TextView mobileText;
    private TextView tipText;
    private int timeout;
    private SmsCountDownTimer timer;
    private SmsCodeListener listener;
    private String phone;
    private String bizType;

    public SmsCodeDialog2(Context context, String bizType) {
        // The empty timeout makes Integer.valueOf throw, so this form always ends with timeout 0.
        this(context, bizType, "", "");
    }

    public SmsCodeDialog2(Context context, String bizType, String token,
                          String timeout) {
        super(context, R.style.SystemDialog);

        this.context = context;
        this.bizType = bizType;
        this.token = token;
        // A timeout that is not a decimal integer, such as "abc" or "", is stored as 0.
        try {
            this.timeout = Integer.valueOf(timeout);
        } catch (NumberFormatException e) {
            this.timeout = 0;
        }
        this.initViews();
        // phone is still null at this point; the timer is built once setPhone supplies a number.
        this.initTimer();
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks to hide the keyboard only when the input method manager reports that it is active,
        // using the edit text's window token.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bank_input_smscode_dialog);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.submitButton = (TextView) this.findViewById(R.id.dialog_submit);
        this.getCodeButton = (TextView) this.findViewById(R.id.tv_modify_get_bank_mobile_code);
        this.tipText = (TextView) this.findViewById(R.id.tv_send_tip);
        this.mobileText = (TextView) this.findViewById(R.id.tv_dialog_mobile);
        this.codeInput = (EditText) this.findViewById(R.id.et_sms_code);
        this.codeInput.addTextChangedListener(new SmsCodeWatcher());
        this.errorText = (TextView) this.findViewById(R.id.tv_sms_code_error_tip);
        this.findViewById(R.id.dialog_close).setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        // Asks for the soft keyboard to be shown whenever this dialog's window has focus.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        if (StringUtils.isNotEmpty(this.phone)) {
            // For bizType "1", the key is the phone number plus "sms_bind_card_phone_code" and the
            // timeout passed is 0; for any other type, the key is the token with the parsed
            // timeout.
            if (this.bizType.equals("1")) {
                this.timer = CountdownUtils.startCountdown(this.getCodeButton,
                        null,
                        this.phone.concat("sms_bind_card_phone_code"),
                        0);
            } else {
                this.timer = CountdownUtils.startCountdown(this.getCodeButton,
                        null,
                        this.token,
                        this.timeout);
            }
            this.timer.setCodeType(1);
        }
    }

    public void clearInput() {
        this.codeInput.setText("");
    }

    /**
     * 设置获取动态码点击事件
     */
    public void setGetCodeClickListener(View.OnClickListener onClickListener) {
        // Requesting a new code depends entirely on this listener; the dialog registers no handler
        // of its own on that button.
        this.getCodeButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置短信动态码监听器事件
     */
    public void setListener(SmsCodeListener smsListener) {
        this.listener = smsListener;
    }

    /**
     * 设置错误文字
     */
    public void setErrorText(String text) {
        this.errorText.setText(text);
    }

    /**
     * 设置错误提示文字可见性
     */
    public void setErrorVisible(boolean isVisible) {
        this.errorText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 发送短信动态码
     */
    public void sendCode() {
        // Does nothing without a phone number. Otherwise it stores the expiry under the same key
        // that initTimer uses, then builds a new timer and starts it.
        if (StringUtils.isNotEmpty(this.phone)) {
            if (this.bizType.equals("1")) {
                CountdownUtils.saveDefaultExpireTime(this.phone
                        .concat("sms_bind_card_phone_code"));
            } else {
                CountdownUtils.saveExpireTime(this.token, this.timeout);
            }
            this.initTimer();
            this.timer.start();
            String successText;
            if (this.bizType.equals("1")) {
                successText = UiUtils.getDynamicCodeSuccessText(this.context,
                        this.phone);
            } else {
                successText = this.context
                        .getString(R.string.base_dynamic_code_send_success);
            }
            ToastUtils.show(this.context, successText);
        }
    }

    /**
     * 设置手机号
     */
    public void setPhone(String mobile) {
        this.phone = mobile;
        // Clears any earlier entry, shows the formatted number and rebuilds the timer for it.
        this.codeInput.setText("");
        this.mobileText.setText(UiUtils.formatPhoneNumber(mobile));
        this.initTimer();
    }

    @Override
    public void dismiss() {
        // The timer is cancelled and set to null, so a later sendCode or setPhone builds a fresh
        // one.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        hideKeyboard(this.context, this.codeInput);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                // The dialog is dismissed before the listener is told, so the timer is already
                // stopped and the keyboard hidden. The listener must have been set.
                this.dismiss();
                this.listener.onClose();
                break;
            case R.id.dialog_submit:
                this.dismiss();
                // The code is read after dismiss, and surrounding spaces are trimmed before it
                // reaches the listener.
                String input = this.codeInput.getText().toString().trim();
                this.listener.onSubmit(input);
                break;
        }
    }

    /**
     * 短信动态码编辑框监听器
     */
    private class SmsCodeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            int length = editable.toString().trim().length();
            // Submit is enabled from 4 trimmed characters up: " 123 " trims to 3 and stays
            // disabled, while "1234" enables it.
            if (length >= 4) {
                SmsCodeDialog2.this.submitButton.setEnabled(true);
            } else {
                SmsCodeDialog2.this.submitButton.setEnabled(false);
            }

            // Typing anything clears and hides an earlier error, but emptying the field leaves the
            // error as it was.
            if (length > 0) {
                SmsCodeDialog2.this.setErrorText("");
                SmsCodeDialog2.this.setErrorVisible(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }

    /**
     * 短信动态码输入框结果监听器，供外部类调用
     */
    public interface SmsCodeListener {
        /**
         * 点击了关闭按钮，关闭了对话框
         */
        void onClose();

        /**
         * 提交了短信动态码
         */
        void onSubmit(String code);
    }

}
