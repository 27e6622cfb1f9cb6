package com.taldania.finance.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.receiver.NotificationClickReceiver;

/**
 * 主要功能:推送消息通知. A tap broadcasts "notification_clicked" with the NotifyInfo as extra
 * "notifyInfo" to NotificationClickReceiver.
 */
public class NotificationHelper2 {
    private static final String CHANNEL_ID = "push";
    private static NotificationHelper2 instance;
    private int lastId;

    public static synchronized NotificationHelper2 getInstance() {
        if (instance == null) {
            instance = new NotificationHelper2();
        }
        return instance;
    }

    /** Each message gets its own notification, removed when tapped. */
    public synchronized void showNotification(Context context, String title, String text, NotifyInfo notifyInfo) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.createChannel(manager, CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT);
        int id = ++lastId;
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.setAction("notification_clicked");
        intent.putExtra("notifyInfo", notifyInfo);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
