/*
 * Counts down after an SMS code is sent, updating a retry button and a tip label. Each tick
 * disables the button and shows the remaining seconds; when the countdown finishes, the button is
 * re-enabled with a retry label chosen by codeType. The views and codeType are set through setters
 * and should be in place before start(), because the callbacks only touch views that are non-null.
 */
package com.taldania.finance.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.taldania.finance.R;

public class SmsCountDownTimer extends CountDownTimer {

    private TextView retryButton;

    private TextView tipView;

    private String retryText = "秒后重试";
    private int codeType = 0;// 哪种类型验证码，作为特殊处理。0表示 普通验证码，1表示 银行预留手机号验证码

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public void setRetryButton(TextView button) {
        this.retryButton = button;
    }

    public void setTipView(TextView tipView) {
        this.tipView = tipView;
    }

    @Override
    public void onFinish() {
        if (retryButton != null) {
            // codeType 1 gets the bank reserved-mobile retry string; every other value, including
            // the default 0, gets the general retry string.
            switch (codeType) {
                case 1:
                    retryButton.setText(R.string.modify_bank_mobile_send_code_retry);
                    break;
                default:
                    retryButton.setText(R.string.base_dynamic_code_retry_get);
                    break;
            }
            retryButton.setEnabled(true);
        }

        if (tipView != null) {
            // The tip text is reset on finish whatever codeType is.
            tipView.setText("银行预留手机号码");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,999 ms remaining shows as 59.
        int seconds = (int) (millisUntilFinished / 1000);
        if (retryButton != null) {
            switch (codeType) {
                case 1:
                    retryButton.setText(seconds + "秒后重试");
                    break;
                default:
                    retryButton.setText(seconds + retryText);
                    break;
            }
            retryButton.setEnabled(false);
        }
        if (tipView != null) {
            tipView.setText("已发送短信至");
        }
    }

}
