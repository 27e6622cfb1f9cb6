package com.dalnevel.android.tracking.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.dalnevel.json.JSONArray2;

/**
 * Collects the device data at init: registers the tracker's settings ("aid", the Android id, which
 * the tracking id starts with) and fills appJson, the flat list of installed package names that
 * each Act2 carries as __risk_alist1.
 */
public class DeviceInfoCollector {
    public static JSONArray2 appJson;

    private final TrackerBackend backend;

    DeviceInfoCollector(TrackerBackend backend) {
        this.backend = backend;
    }

    void collect() {
        Context context = backend.getContext();
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        backend.registerSetting("aid", new SettingValue(aid == null ? "" : aid, true));

        JSONArray2 apps = new JSONArray2();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            apps.put(info.packageName);
        }
        appJson = apps;
    }
}
