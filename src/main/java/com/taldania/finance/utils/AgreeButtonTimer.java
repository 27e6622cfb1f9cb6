/*
 * Counts down on an agree-and-submit button, keeping it disabled and showing the seconds left in
 * orange until onFinish restores the plain label and enables it.
 */
package com.taldania.finance.utils;

import android.os.CountDownTimer;
import android.text.Html;
import android.widget.TextView;

public class AgreeButtonTimer extends CountDownTimer {
    private TextView textView;
    private long secondsLeft;

    public AgreeButtonTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        // Whole seconds are truncated, so 5500 ms starts the label at 5.
        secondsLeft = millisInFuture / 1000;
        this.textView = textView;
        // The button is labelled and disabled at construction, before start() is called.
        updateButtonText();
    }

    private void updateButtonText() {
        if (textView != null) {
            textView.setText(Html.fromHtml("同意并提交(" +
                    "<font color='#FF8200'>" +
                    secondsLeft +
                    "</font>秒" +
                    ")"
            ));
            textView.setEnabled(false);
        }
    }

    /**
     * Swaps the target view; the next tick or finish updates the new one.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onFinish() {
        if (textView != null) {
            textView.setText("同意并提交");
            textView.setEnabled(true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        secondsLeft = secondsLeft > 0 ? secondsLeft - 1 : 1;
        updateButtonText();
    }
}
