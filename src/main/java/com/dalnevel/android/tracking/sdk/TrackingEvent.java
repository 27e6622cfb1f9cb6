/*
 * Represents one event on its way to the server: the app key, sdk version, tick, type and the
 * params map, plus callback kinds chosen from the type name. The constructor keeps the caller's
 * map itself, so refreshTimestamp changes the same map the tracker built. EventSender reads the
 * message param both when posting and when building handler text, so both see the refreshed time.
 * Types without a mapped name, such as "0", leave both callback kinds null.
 */
package com.dalnevel.android.tracking.sdk;

import java.util.Map;

class TrackingEvent {
    private final String appKey;
    private final String tick;
    private String trackingId;
    private final String sdkVersion;
    private final String type;
    private final Map<String, String> params;
    private NetworkErrorHandler.ErrorHandlerType errorHandlerType = null;
    private NetworkSuccessHandler.SuccessHandlerType successHandlerType = null;

    TrackingEvent(String appKey, String sdkMajorVersion, String tick, String type, Map<String, String> params) {
        this.appKey = appKey;
        this.sdkVersion = sdkMajorVersion;
        // A null tick becomes "", so the handler text and the post always carry a tick string.
        if(tick==null){
            this.tick = "";
        }else {
            this.tick = tick;
        }
        this.params = params;
        this.type = type;

        // Names are matched exactly, e.g. "active" maps to activation and "create_account" maps to
        // createAccount; the checks do not overlap, so at most one applies.
        if (type.equals("create_account")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.createAccount;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.createAccount;
        }

        if (type.equals("active")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.activation;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.activation;
        }

        if (type.equals("login")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.login;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.login;
        }

        if (type.equals("transaction")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.transaction;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.transaction;
        }

        if (type.equals("update_account")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.updateAccount;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.updateAccount;
        }

        if (type.equals("logout")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.logout;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.logout;
        }

        if (type.equals("customize")) {
            this.errorHandlerType = NetworkErrorHandler.ErrorHandlerType.customizeEvent;
            this.successHandlerType = NetworkSuccessHandler.SuccessHandlerType.customizeEvent;
        }
    }


    String getTick() {
        return tick;
    }

    void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    String getSdkVersion() {
        return sdkVersion;
    }

    Map<String, String> getParams() {
        return this.params;
    }

    // Replaces the value after "__timestamp" in the message with the current time.
    void refreshTimestamp() {
        String messageStr = params.get("message");
        // Takes the text from just after the colon that follows "__timestamp" up to the next comma
        // or "}", whichever comes first. For example, {"__timestamp":5,"a":1} becomes
        // {"__timestamp":<now>,"a":1}. With no comma after the value, the cut ends at "}". In
        // {"x":{"__timestamp":5},"b":2}, min picks the brace over the later comma.
        int startIndex = messageStr.indexOf(":", messageStr.indexOf("__timestamp")) + 1;
        int endIndex = messageStr.indexOf(",", startIndex);
        int endIndexTemp = messageStr.indexOf("}", startIndex);
        endIndex = endIndex == -1 ? endIndexTemp : endIndex;
        endIndex = Math.min(endIndex, endIndexTemp);

        String tmp = messageStr.substring(0, startIndex) + System.currentTimeMillis() + messageStr.substring(endIndex, messageStr.length());
        params.put("message", tmp);
    }

    String getType() {
        return type;
    }

    String getAppKey() {
        return appKey;
    }

    String getTrackingId() {
        return this.trackingId;
    }

    NetworkSuccessHandler.SuccessHandlerType getSuccessHandlerType() {
        return this.successHandlerType;
    }

    NetworkErrorHandler.ErrorHandlerType getErrorHandlerType() {
        return this.errorHandlerType;
    }
}
