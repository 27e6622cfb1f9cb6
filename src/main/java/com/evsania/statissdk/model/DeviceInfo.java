package com.evsania.statissdk.model;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * 设备信息，随每批记录上传：mobileSystem为系统版本，appVersion为应用版本，os为系统名称
 */
public class DeviceInfo {
    public String appId;
    public String channel;
    public String source;
    public String imei;
    public String accountId;
    public String mobile;
    public String city;
    public String model = Build.MODEL;
    public String brand = Build.BRAND;
    public String mobileSystem = Build.VERSION.RELEASE;
    public String appVersion;
    public String mac;
    public String os = "Android";

    public DeviceInfo(Context context) {
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mac = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            mac = "";
        }
    }
}
