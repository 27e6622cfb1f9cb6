package com.taldania.finance.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 主要功能:APK 下载进度通知
 */
public class NotificationHelper {
    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "download";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager, CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
    }

    /** The channel a notification needs from Android 8 on. */
    static void createChannel(NotificationManager manager, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }

    public void show() {
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void updateProgress(int percent) {
        builder.setProgress(100, percent, false).setContentText(percent + "%");
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void cancel() {
        manager.cancel(NOTIFY_ID);
    }
}
