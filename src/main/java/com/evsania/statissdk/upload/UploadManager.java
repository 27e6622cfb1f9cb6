/*
 * Single shared upload coordinator: it checks connectivity, hands the batch to one UploadEngine
 * and, as that engine's callback, finishes the batch. On success it deletes the sent rows using
 * the id string it receives. On success and failure alike it resets StatisCore's upload flag,
 * which also triggers the next upload attempt.
 */
package com.evsania.statissdk.upload;

import android.content.Context;

import com.taldania.finance.platform.util.Logger;
import com.evsania.statissdk.db.manager.DbManager;
import com.evsania.statissdk.model.DeviceInfo;
import com.evsania.statissdk.tracking.StatisCore;
import com.evsania.statissdk.util.CommonUtils;

/**
 * Upload Invoke
 */
public class UploadManager implements UploadCallback {
    private static UploadManager instance;
    private Context appContext;
    private static final String logTag = UploadEngine.class.getSimpleName();
    private UploadEngine engine;

    private UploadManager(Context context) {
        this.appContext = context;
        createEngine();
    }

    /**
     * The context from the first call is kept for the life of the process; later contexts are
     * ignored.
     */
    public static synchronized UploadManager getInstance(Context context) {
        if (null == instance) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    private void createEngine() {
        engine=new UploadEngine(this);
    }


    @Override
    public void onUploadFailure() {
        StatisCore.resetUploadState();
    }

    public void upload(DeviceInfo deviceInfo, String... params) {
        boolean isNetAvailabel = CommonUtils.isNetworkAvailable(appContext);
        if(!isNetAvailabel){
            // Without a network the batch fails at once, so the in-flight flag is cleared and the
            // rows stay stored.
            onUploadFailure();
        }else {
            engine.upload(deviceInfo,params);
        }
    }

    @Override
    public void onUploadSuccess(String json) {
        Logger.debug(logTag, "-->delete before :>>>>>> " + json);
        DbManager dbManager = DbManager.getInstance(appContext);
        // The string here is the comma-joined event id list from StatisCore, not the JSON body.
        dbManager.delete(json);
        Logger.debug(logTag, "-->delete after :>>>>>> " + json);
        StatisCore.resetUploadState();
    }
}
