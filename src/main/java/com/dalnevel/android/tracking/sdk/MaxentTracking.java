package com.dalnevel.android.tracking.sdk;

import android.content.Context;
import android.util.Log;

import com.dalnevel.android.tracking.separate.PrivacyState;
import com.dalnevel.avsc.Act2;

import java.util.Map;

public class MaxentTracking {

    /**
     * The login status.
     */
    public enum LoginStatus {
        /**
         * assign SUCCESS to the status when login is successful
         */
        SUCCESS,
        /**
         * assign FAILURE to the status when login is failure.
         */
        FAILURE
    }

    /**
     * The social sign on type.
     */
    public enum SocialSignOnType {
        /**
         * assign WEI_XIN to this type when you use WEI_XIN to login.
         */
        WEI_XIN,
        /**
         * assign QQ to this type when you use QQ number to login.
         */
        QQ,
        /**
         * assign WEI_BO to this type when you use WEI_BO to login.
         */
        WEI_BO,
        /**
         * assign ALIPAY to this type when you use ALIPAY to login.
         */
        ALIPAY,
        /**
         * assign FACEBOOK to this type when you use FACEBOOK to login.
         */
        FACEBOOK,
        /**
         * assign OTHERS to this type when you use other methods to login.
         */
        OTHERS
    }

    /**
     * The transaction status
     */
    public enum TransactionStatus {
        /**
         * assign SUCCESS to the status when transaction successfully.
         */
        SUCCESS,
        /**
         * assign FAILURE to the status when transaction unsuccessfully.
         */
        FAILURE,
        /**
         * assign PENDING to the status when transaction not finished.
         */
        PENDING
    }

    /**
     * Initializes the maxent sdk library.
     * @param context context
     * @param appKey the appKey
     * @param endpointUrl sends network request url
     */
    public static void init(Context context, String appKey, String endpointUrl) {
        // Must run before any other call here. Before init, activate fails inside its try block
        // and only logs.
        MaxentTracker.getInstance().init(context, appKey, endpointUrl);
    }

    /**
     * Sets the network success handler.
     *
     * @param type the handler type
     * @param handler the handler
     */
    public static void setSuccessHandler(NetworkSuccessHandler.SuccessHandlerType type, NetworkSuccessHandler handler){
        // "all" assigns the same handler to every type, and passing null clears them. A null type
        // makes the switch throw NullPointerException.
        switch (type){
            case activation:
                TrackingRegistry.activationSuccessHandler = handler;
                break;
            case createAccount:
                TrackingRegistry.createAccountSuccessHandler = handler;
                break;
            case login:
                TrackingRegistry.loginSuccessHandler = handler;
                break;
            case transaction:
                TrackingRegistry.transactionSuccessHandler = handler;
                break;
            case updateAccount:
                TrackingRegistry.updateAccountSuccessHandler = handler;
                break;
            case logout:
                TrackingRegistry.logoutSuccessHandler = handler;
                break;
            case customizeEvent:
                TrackingRegistry.customizeEventSuccessHandler = handler;
                break;
            case all:
                TrackingRegistry.activationSuccessHandler = handler;
                TrackingRegistry.createAccountSuccessHandler = handler;
                TrackingRegistry.loginSuccessHandler = handler;
                TrackingRegistry.transactionSuccessHandler = handler;
                TrackingRegistry.updateAccountSuccessHandler = handler;
                TrackingRegistry.logoutSuccessHandler = handler;
                TrackingRegistry.customizeEventSuccessHandler = handler;
                break;
            default:
                break;
        }
    }


    /**
     * Activates maxent tracker on the client.
     *
     * @param tick the tick sent with the event
     * @param params custom fields of the event
     */
    public static void activate(String tick, Map<String, String> params) {
        // Any exception while building or queuing the event is logged and swallowed, so callers
        // never see a failure here.
        try {
            Act2.Builder actBuilder = Act2.newBuilder();
            actBuilder.setType("active");
            actBuilder.setApiKey(MaxentTracker.getInstance().getAppKey());
            actBuilder.setUserId(MaxentTracker.getInstance().getUserId());
            actBuilder.setSessionId(MaxentTracker.getInstance().getTrackingId());
            // INSTALL, START or UPGRADE, depending on the app version saved from an earlier server
            // "record" reply.
            actBuilder.setTact(MaxentTracker.getInstance().getInstallStatus());
            actBuilder.setPrivileged(PrivacyState.isEnabled());
            actBuilder.setFields(params);
            actBuilder.setTimestamp(MaxentTracker.getInstance().getTimestamp());
            Act2 act = actBuilder.build();
            // The message must be JSON object text, because the sender looks for __timestamp in it
            // and splices a tick field after its opening brace. A null tick is stored as "".
            MaxentTracker.getInstance().track("active", tick,null,null,act.toString());
        } catch (Exception e) {
            Log.e("maxent", "Error when activation " + e.getMessage());
        }
    }
}
