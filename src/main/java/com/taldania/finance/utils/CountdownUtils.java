/*
 * Manages SMS-resend countdowns whose end time is kept in ConfigStore as an absolute time in
 * milliseconds. The save methods write that expiry, and the start methods read it back to build a
 * SmsCountDownTimer for the given views. The remaining-time helpers measure against the same
 * stored value.
 */
package com.taldania.finance.utils;

import android.widget.TextView;

import com.taldania.finance.platform.base.config.ConfigStore;

public class CountdownUtils {
    public static SmsCountDownTimer startCountdown(TextView retryButton, TextView tipView, String keyExpireTime, int duration) {
        SmsCountDownTimer timer = null;
        // If the stored end is still ahead, the timer runs at once for the remainder; for example,
        // 45000 ms left gives a started 45-second countdown. Otherwise a full-length timer is
        // returned unstarted for the caller to start, with duration 0 meaning 120000 ms.
        long endTime = getStoredTime(keyExpireTime);
        long millisLeft = endTime - System.currentTimeMillis();
        if (millisLeft > 0) {
            timer = new SmsCountDownTimer(millisLeft, 1000L);
            timer.setRetryButton(retryButton);
            timer.setTipView(tipView);
            timer.start();
        } else {
            timer = new SmsCountDownTimer(duration == 0 ? 120000L : duration, 1000L);
            timer.setRetryButton(retryButton);
            timer.setTipView(tipView);
        }
        return timer;
    }

    /**
     * Same as startCountdown but without a tip view, and the fallback length is always 120000 ms.
     */
    public static SmsCountDownTimer startSingleCountdown(TextView retryButton, String keySMSCodeTime) {
        SmsCountDownTimer timer = null;
        long endTime = getStoredTime(keySMSCodeTime);
        long millisLeft = endTime - System.currentTimeMillis();
        if (millisLeft > 0) {
            timer = new SmsCountDownTimer(millisLeft, 1000L);
            timer.setRetryButton(retryButton);
            timer.start();
        } else {
            timer = new SmsCountDownTimer(120000L, 1000L);
            timer.setRetryButton(retryButton);
        }
        return timer;
    }

    public static void saveExpireTime(String keyTime, int duration) {
        // Stores now plus duration, with 0 again meaning 120000 ms, as the absolute end time that
        // the start methods read.
        ConfigStore.put(keyTime, Long.valueOf(System.currentTimeMillis() + (duration == 0 ? 120000 : duration)));
    }

    public static void saveDefaultExpireTime(String keyExpireTime) {
        ConfigStore.put(keyExpireTime, Long.valueOf(System.currentTimeMillis() + 120000L));
    }

    public static void resetExpireTime(String keyExpireTime) {
        ConfigStore.put(keyExpireTime, Integer.valueOf(0));
    }

    public static long getStoredTime(String keyExpireTime) {
        return ConfigStore.getLong(keyExpireTime, 0L);
    }

    /**
     * A missing key reads as 0, so the remainder is negative and isExpired returns true.
     */
    public static long getRemainingMillis(String keyExpireTime) {
        return getStoredTime(keyExpireTime) - System.currentTimeMillis();
    }

    public static boolean isExpired(String keyExpireTime) {
        return getRemainingMillis(keyExpireTime) <= 0;
    }

}
