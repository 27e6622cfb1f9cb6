package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the push SDK (com.igexin), which is not rebuilt here: no push service is reached.
 * Started, it makes up this install's client id and hands it to the app's registered service, as
 * the SDK does once its server has given one. Feedback about a message cannot be delivered, so it
 * reports false.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** After initialize: the client id goes to the service (GTIntentService.onReceiveClientId). */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        if (clientId != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
