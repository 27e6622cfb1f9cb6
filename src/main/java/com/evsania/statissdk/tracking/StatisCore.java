/*
 * Collects app actions, page visits and events, saves each one to the local database and pushes
 * stored records to the server in batches. All state is static and is filled by init, which must
 * run before any other call, because persist and upload use appContext and deviceInfo. Every
 * successful save calls upload. That starts a background thread only when the stored count reaches
 * StatisConfig.uploadThreshold and no upload is already in flight. UploadManager clears the
 * in-flight flag through resetUploadState, which at once tries the next batch.
 */
package com.evsania.statissdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taldania.finance.platform.util.Logger;
import com.evsania.statissdk.config.StatisConfig;
import com.evsania.statissdk.db.manager.DbManager;
import com.evsania.statissdk.db.table.EventTable;
import com.evsania.statissdk.model.AppInfo;
import com.evsania.statissdk.model.BodyInfo;
import com.evsania.statissdk.model.DeviceInfo;
import com.evsania.statissdk.model.EventInfo;
import com.evsania.statissdk.model.PageInfo;
import com.evsania.statissdk.upload.UploadManager;
import com.evsania.statissdk.util.CommonUtils;
import com.evsania.statissdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 流量分析故事SDK容器
 *
 */
public class StatisCore {
    private static String appId;
    private static String logTag = "StatisSdk";
    private static StatisCore instance;
    private static Context appContext;
    private static DeviceInfo deviceInfo;
    /**
     * This is the page opened most recently. onPause finishes it, and trackEvent and the app
     * actions read its codes.
     */
    private static PageInfo currentPage;
    /**
     * refreshBackgroundState sets this flag and onAppWake clears it; onAppWake reports a wake
     * action only when it sees true.
     */
    private static boolean inBackground;
    private static String sourcePage;
    private static String accountId = "";
    private static String mobile = "";
    private static HashMap<String, String> customParams;
    /**
     * True while a batch upload is in flight; only resetUploadState sets it back to false.
     */
    private static boolean uploading;
    /**
     * onAppStart reports this value, onAppExit reports 2 and onAppWake reports 3.
     */
    private static int defaultActionType = 1;//默认的应用操作类型
    private static GpsManager gpsManager;

    private StatisCore() {

    }

    /**
     * Builds a comma-separated id list from the rows and drops the trailing comma, e.g. ids 3, 7
     * and 9 become "3,7,9". A null or empty list gives "".
     */
    public static String joinEventIds(List<EventTable> list) {
        String ids = "";
        if (list != null && list.size() != 0) {
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < list.size(); ++i) {
                buffer.append(list.get(i).id).append(",");
            }

            ids = buffer.deleteCharAt(buffer.toString().length() - 1).toString();
            return ids;
        } else {
            return ids;
        }
    }

    public static void onAppStart() {
        Logger.debug(logTag, "-->start app Recard");
        reportAppAction(defaultActionType);
    }

    private static void reportAppAction(int type) {
        AppInfo appInfo = new AppInfo();
        appInfo.appId = appId;
        appInfo.actionType = type;
        appInfo.actionTime = String.valueOf(System.currentTimeMillis());
        appInfo.accountId = accountId;
        appInfo.mobile = mobile;
        appInfo.sourcePageCode = sourcePage;
        // remark carries the current page code and stays unset before any page has started.
        if (currentPage != null) {
            appInfo.remark = currentPage.pageCode;
        }
        persist(appInfo);
    }

    public static void onPause(Context context) {

        if (currentPage != null) {
            long endTime = System.currentTimeMillis();
            currentPage.pageEndTime = String.valueOf(endTime);
            // onPageStart stored the start as millisecond text, so parsing it back gives the start
            // instant.
            long duration = Long.parseLong(currentPage.pageStartTime);
            // The result is in whole seconds, truncated: a start of 1000000 and an end of 1065500
            // give "65".
            currentPage.visitDuration = String.valueOf((endTime - duration) / 1000L);
            persist(currentPage);
        }
        // The background check runs after the page is saved, so the next page start can report a
        // wake.
        refreshBackgroundState(context);
    }

    public static void init(Context context, String appid, String source, String channel, String params) {
        // Only the first call takes effect; later calls with other ids, sources or channels are
        // ignored.
        if (instance == null) {
            instance = new StatisCore();
            appContext = context;
            appId = appid;
            sourcePage = source;
            deviceInfo = new DeviceInfo(context);
            deviceInfo.channel = channel;
            deviceInfo.appId = appid;
            deviceInfo.source = source;
            //定位
            gpsManager = new GpsManager(context);
            DbManager.getInstance(context).init();
            if (!TextUtils.isEmpty(params)) {
                customParams = CommonUtils.parseCustomParams(context, params);
            }
        }

    }

    public static void onPageStart(Object fragment) {
        currentPage = new PageInfo();
        // pageCode and sourcePageCode both get the class name of the object passed, so pages are
        // told apart only by class.
        currentPage.pageCode = fragment.getClass().getName();
        currentPage.pageStartTime = String.valueOf(System.currentTimeMillis());
        currentPage.sourcePageCode = fragment.getClass().getName();
        currentPage.accountId = accountId;
        currentPage.mobile = mobile;
        // A wake is reported only when the last background check found the app in the background.
        onAppWake(fragment);
    }

    public static void onPageStart(Object fragment, Context context) {
        onPageStart(fragment);
        if (context != null) {
            // onAppWake reads only the inBackground flag, so this second call never reports: the
            // call inside onPageStart has already cleared any set flag.
            onAppWake(context);
        }

    }

    public static void onPageStart(Object fragment, Context context, String params) {
        // This delegates to the String overload, so the params are stored on the page.
        onPageStart(fragment, params);
        if (context != null) {
            onAppWake(context);
        }

    }

    public static void onPageStart(Object fragment, String params) {
        currentPage = new PageInfo();
        currentPage.pageCode = fragment.getClass().getName();
        currentPage.pageStartTime = String.valueOf(System.currentTimeMillis());
        currentPage.sourcePageCode = fragment.getClass().getName();
        currentPage.accountId = accountId;
        currentPage.mobile = mobile;
        currentPage.pageParams = params;
        onAppWake(fragment);
    }

    public static void setImei(String imei) {
        if (deviceInfo != null) {
            deviceInfo.imei = imei;
        }

    }

    public static void setAccount(String id, String mobile) {
        if (deviceInfo != null) {
            deviceInfo.accountId = id;
            deviceInfo.mobile = mobile;
        }

        // These static copies feed every later page, event and action record, while the deviceInfo
        // copies are updated only after init.
        StatisCore.accountId = id;
        StatisCore.mobile = mobile;
    }

    public static void onAppExit() {
        Logger.debug(logTag, "-->exit app Recard");
        reportAppAction(2);
        if (customParams != null) {
            customParams.clear();
        }

        if (gpsManager != null) {
            gpsManager.stop();
        }

    }

    public static void refreshBackgroundState(Object target) {
        // Activity is itself a Context, so any Context passes; other objects, such as a fragment,
        // leave the flag unchanged.
        if (target != null && (target instanceof Activity || target instanceof Context)) {
            inBackground = CommonUtils.isBackground((Context) target);
            if (inBackground) {
                Logger.debug(logTag, "-->app: app在后台运行");
            } else {
                Logger.debug(logTag, "-->app: app在前台运行");
            }
        }

    }

    public static void setCity(String city) {
        if (deviceInfo != null) {
            deviceInfo.city = city;
        }

    }

    public synchronized static void trackEvent(String code, String ref) {
        String pageCode;
        if (currentPage != null) {
            // Events are tagged with the current page's sourcePageCode, or with "" before any page
            // has started.
            pageCode = currentPage.sourcePageCode;
        } else {
            pageCode = "";
        }

        EventInfo eventInfo = new EventInfo(code, ref, pageCode);
        eventInfo.accountId = accountId;
        eventInfo.mobile = mobile;

        persist(eventInfo);
    }

    public synchronized static void upload() {
        // With an empty url, records keep piling up in the database and nothing is sent.
        if (!TextUtils.isEmpty(StatisConfig.uploadUrl)) {
            // Nothing is sent until the stored count reaches the threshold. The same threshold is
            // passed to query when the batch is read.
            boolean upload = DbManager.getInstance(appContext).getCount() >= StatisConfig.uploadThreshold;
            if (upload && !uploading) {
                // The flag is set before the thread starts, so saves made while a batch is in
                // flight do not start a second one.
                uploading = true;
                (new Thread(new Runnable() {
                    public void run() {
                        ArrayList<EventTable> list = DbManager.getInstance(StatisCore.appContext).query(StatisConfig.uploadThreshold);
                        List<BodyInfo> bodyInfoList = CommonUtils.buildBodyInfos(StatisCore.deviceInfo, list);
                        if (bodyInfoList != null && bodyInfoList.size() != 0) {
                            String json = JsonUtils.toJson(bodyInfoList);
                            Logger.debug(StatisCore.logTag, "-->json：" + json);
                            Logger.debug(StatisCore.logTag, "-->Upload is Start");
                            // The joined ids travel with the json so that, on success,
                            // UploadManager can delete the rows just sent.
                            UploadManager.getInstance(StatisCore.appContext).upload(StatisCore.deviceInfo, json, StatisCore.joinEventIds(list));
                        }

                    }
                })).start();
            }
        }

    }

    /**
     * The argument is not used; only the flag decides.
     */
    private static void onAppWake(Object context) {

        if (inBackground) {
            Logger.debug(logTag, "-->app: app被唤醒");
            inBackground = false;
            reportAppAction(3);
        }

    }

    /**
     * UploadManager calls this after each success or failure. Calling upload again lets a backlog
     * drain batch after batch until the count falls below the threshold.
     */
    public static void resetUploadState() {
        uploading = false;
        upload();
    }

    private static void persist(Object object) {
        // An upload is only attempted after a successful save; a failed save starts nothing.
        boolean persisted = DbManager.getInstance(appContext).save(object);
        if (persisted) {
            upload();
        }

    }
}
