/*
 * Static helpers for Android runtime permissions, plus one that starts DeviceService with a fixed
 * action and an integer "do_type" extra. requestMissingPermissions narrows the given permissions
 * to those not yet granted and requests only those. It returns true at once when none are missing;
 * otherwise the outcome arrives later through the activity's permission-result callback under
 * requestCode.
 */
package com.taldania.finance.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.taldania.finance.service.DeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要功能:
 * 运行时权限申请帮助类
 */

public class PermissionUtils {

    /**
     * @param context
     *            上下文对象
     * @Description 启动设备服务
     */
    public static void startDeviceService(Context context, int type) {

        // Explicit intent to DeviceService; type reaches the service through the "do_type" extra.
        Intent intent = new Intent(context, DeviceService.class);
        intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
        intent.putExtra("do_type", type);
        context.startService(intent);
    }

    /**
     * 检测是否已选择不再询问
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        // The rationale check is false both when the user chose not to be asked again and when the
        // permission was never requested, so a true result here is conclusive only after a denied
        // request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 动态权限申请
     */
    public static boolean requestMissingPermissions(Activity activity, String[] permissions, int requestCode) {
        // 获取未申请权限
        List<String> missingPermissions = new ArrayList<>();
        // Each permission is checked so that granted ones stay out of the request; an empty input
        // array leaves the list empty and returns true without prompting.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        // 已获取所有权限
        if (missingPermissions.size() == 0) {
            return true;
        }

        // 权限申请
        ActivityCompat.requestPermissions(
                activity,
                missingPermissions.toArray(new String[missingPermissions.size()]),
                requestCode);

        // false means a system dialog is pending, not that access was refused.
        return false;
    }

}
