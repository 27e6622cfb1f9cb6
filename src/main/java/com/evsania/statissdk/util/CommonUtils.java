package com.evsania.statissdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.BodyInfo;
import com.evsania.statissdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 统计SDK的公共方法
 */
public class CommonUtils {

    /**
     * 解析自定义参数，格式为 key1=value1&key2=value2
     */
    public static HashMap<String, String> parseCustomParams(Context context, String params) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : params.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    /**
     * 应用进程不在前台时为true
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 把库中的记录转成上传的记录，记录内容还原为JSON对象
     */
    public static List<BodyInfo> buildBodyInfos(DeviceInfo deviceInfo, ArrayList<EventTable> list) {
        List<BodyInfo> bodyInfos = new ArrayList<>();
        if (list != null) {
            for (EventTable row : list) {
                BodyInfo body = new BodyInfo();
                body.type = row.type;
                body.time = row.time;
                body.data = JSON.parse(row.content);
                bodyInfos.add(body);
            }
        }
        return bodyInfos;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
