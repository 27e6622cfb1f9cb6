/*
 * Holds SDK-wide state in one lazily created instance and turns track calls into TrackingEvents
 * handed to EventSender. init must run first: it stores the application context and app key,
 * creates the sender and an empty settings map, then runs DeviceInfoCollector, which reports
 * values through registerSetting. track builds the base params on the calling thread. It merges
 * enabled settings and sends from a Runnable posted to a Handler on that thread's looper, so
 * settings registered before the Runnable runs are included. A version string saved in preferences
 * drives the activation status, and a stored flag stops all tracking.
 */
package com.dalnevel.android.tracking.sdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.dalnevel.android.tracking.separate.Generator;
import com.dalnevel.android.tracking.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The maxent tracker.
 */
class MaxentTracker implements TrackerBackend {
    /**
     * One shared instance. settings is filled by DeviceInfoCollector during init and read on the
     * main-thread Handler each time an event is posted.
     */
    private String appKey;
    /**
     * Stays null unless write-storage permission was granted at init; while it is null, events
     * carry no "mcid" param.
     */
    private String mcId = null;
    private String channel;
    private String currency;
    private volatile String userId;
    private EventSender sender;
    private Context context;
    /**
     * Built lazily by getTrackingId. The track Runnable copies whatever it holds when it runs,
     * which is null if getTrackingId was never called.
     */
    private volatile String trackingId;
    private Map<String, SettingValue> settings;
    private static MaxentTracker instance;

    private MaxentTracker() {}

    /**
     * The key must already be registered; an absent key gives a NullPointerException.
     */
    private String getSettingValue(String key) {
        return settings.get(key).getValue();
    }

    static MaxentTracker getInstance() {
        if (null == instance) {
            instance = new MaxentTracker();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Yields "<aid>-<yyyyMMdd>-<user>", with a blank user id written as "null". It needs the "aid"
     * setting to be registered.
     */
    private String buildTrackingId(String userId) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String date = df.format(new Date());
        String user = StringUtils.defaultIfBlank(userId, "null");

        return getSettingValue("aid") + "-" + date + "-" + user;
    }

    /**
     * Compares the running versionName.versionCode with the version EventSender saved on a
     * "record" reply. If the package lookup fails, it keeps the initial "0".
     */
    private String getActivationStatus() {
        String tact = "0";//0:第一次安装版本;1:不是第一次安装版本，并且版本号没更新;2:不是第一次安装版本，并且版本号更新
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String currentVersion = pi.versionName + '.' + String.valueOf(pi.versionCode);

            SharedPreferences sp = context.getSharedPreferences("MAXENT_TRACKING", Context.MODE_PRIVATE);

            String versionOfApp = sp.getString("APPVERSION", null);
            if (null == versionOfApp) {
                tact = "0";
            } else {
                if (versionOfApp.equals(currentVersion)) {
                    tact = "1";
                } else {
                    tact = "2";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("maxent", e.toString());
        }
        return tact;
    }

    /**
     * Returns true once a server reply has carried the "slience" command; it is false by default.
     */
    private boolean isPostbackEnabled() {
        SharedPreferences sp = context.getSharedPreferences("MAXENT_TRACKING", Context.MODE_PRIVATE);
        return sp.getBoolean("POSTBACKSETTING", false);
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * Keeps the application context, so the long-lived singleton holds no Activity. Calling init
     * again replaces the sender, the settings map and the user fields.
     */
    void init(Context context, String appKey, String endpointUrl) {
        if (context == null) {
            throw new IllegalArgumentException("invalid context when initial Maxent SDK.");
        }
        this.appKey = (appKey == null || appKey.length() < 1) ? "" : appKey;
        endpointUrl = (endpointUrl == null || endpointUrl.length() < 1) ? "https://tracking.example" : endpointUrl;
        this.context = context.getApplicationContext();

        // The machine id is only generated when external storage may be written
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            Generator generator = new Generator();
            mcId = generator.generate();
        }

        sender = new EventSender(endpointUrl, this.context);
        channel = "";
        currency = "";
        userId = "";
        // The map must exist before collect runs, because the collector registers its values into
        // it through registerSetting.
        this.settings = new ConcurrentHashMap<>();
        new DeviceInfoCollector(this).collect();
    }

    @Override
    public void registerSetting(String key, SettingValue trackingValue) {
        this.settings.put(key, trackingValue);
    }

    /**
     * Skipped entirely when the stored flag is set. A null value or message becomes "", but a null
     * txnid is stored as null, and "tact" is added only for type "0".
     */
    void track(final String type, final String tick ,
               final String txnid, final String value, final String message) {
        if (!isPostbackEnabled()) {
            final Map<String, String> params = new HashMap<String, String>();

            params.put("value", value == null ? "" : value);
            params.put("message", message == null ? "" : message);
            params.put("channel", channel);
            params.put("currency", currency);
            params.put("userid", userId);
            if (mcId != null) {
                params.put("mcid", mcId);
            }
            params.put("type", type);
            params.put("os", "0");
            params.put("txnid", txnid);
            if (type.equals("0")) {
                params.put("tact", getActivationStatus());
            }

            // new Handler() binds to the calling thread's looper, so track needs a thread that has
            // one. Enabled settings are merged last and overwrite base params with the same key.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    for(String key : settings.keySet()){
                        if(settings.get(key).isEnabled()) {
                            params.put(key, settings.get(key).getValue());
                        }
                    }

                    TrackingEvent event = new TrackingEvent(appKey, "2.5.9m", tick, type, params);
                    event.setTrackingId(trackingId);
                    sender.send(event);
                }
            });
        }
    }

    String getUserId() {
        return userId;
    }

    /**
     * Computed once and cached, so later changes to userId do not alter it.
     */
    String getTrackingId() {
        if (trackingId == null) {
            trackingId = buildTrackingId(userId);
        }
        return trackingId;
    }

    String getAppKey() {
        return appKey;
    }

    Long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Uses the same comparison as getActivationStatus but returns words. It catches any exception
     * and then returns "INSTALL".
     */
    String getInstallStatus() {
        String tact = "INSTALL";//INSTALL:第一次安装版本;START:不是第一次安装版本，并且版本号没更新;UPGRADE:不是第一次安装版本，并且版本号更新
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String currentVersion = pi.versionName + '.' + String.valueOf(pi.versionCode);

            SharedPreferences sp = context.getSharedPreferences("MAXENT_TRACKING", Context.MODE_PRIVATE);

            String versionOfApp = sp.getString("APPVERSION", null);
            if (null == versionOfApp) {
                tact = "INSTALL";
            } else {
                if (versionOfApp.equals(currentVersion)) {
                    tact = "START";
                } else {
                    tact = "UPGRADE";
                }
            }
        } catch (Exception e) {
            Log.e("maxent", e.toString());
        }
        return tact;
    }

}
