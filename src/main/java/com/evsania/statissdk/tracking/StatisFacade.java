/*
 * Public entry point for the app. Every method forwards to StatisCore, except setUploadConfig,
 * which writes StatisConfig directly. init must come first, and it also reports an app start.
 */
package com.evsania.statissdk.tracking;

import android.content.Context;

import com.evsania.statissdk.config.StatisConfig;

/**
 * 流量分析SDK服务接口
 */
public final class StatisFacade {

    public static void onPageStart(final Object object) {
        StatisCore.onPageStart(object);
    }

    public static void onPageStart(final Object object, final Context context) {
        StatisCore.onPageStart(object, context);
    }

    public static void onPageStart(final Object object, final Context context, final String params) {
        StatisCore.onPageStart(object, context, params);
    }

    public static void start() {
        StatisCore.onAppStart();

    }

    public static void init(Context context, String appId, String sourcePage, String channel, String customParams) {
        StatisCore.init(context, appId, sourcePage, channel, customParams);
        // start runs on every init call, even when StatisCore ignores a repeated init, so each
        // call records one start action.
        start();
    }

    public static void setAccount(String accountId, String mobile) {
        StatisCore.setAccount(accountId, mobile);
    }

    public static void setImei(String imei) {
        StatisCore.setImei(imei);
    }

    public static void trackEvent(String code) {
        trackEvent(code, null);
    }

    public static void trackEvent(String code, String ref) {
        StatisCore.trackEvent(code, ref);
    }

    public static void onAppExit() {
        StatisCore.onAppExit();
        // This tries an upload right after the exit action is saved; it still sends only once the
        // stored count reaches the threshold.
        upload();
    }

    public static void onPause(Context context) {
        StatisCore.onPause(context);
    }

    public static void setUploadConfig(String url, int threshold) {
        StatisConfig.uploadUrl = url;
        // A threshold of zero or less keeps the previous value, while the url is always replaced;
        // an empty or null url stops all uploads.
        if(threshold > 0) {
            StatisConfig.uploadThreshold = threshold;
        }

    }

    public static void setCity(String city) {
        StatisCore.setCity(city);
    }

    public static void upload() {
        StatisCore.upload();
    }
}
