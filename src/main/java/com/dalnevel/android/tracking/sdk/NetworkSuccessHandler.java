package com.dalnevel.android.tracking.sdk;

import android.support.annotation.Keep;

/**
 * The interface of network success handler.
 */
@Keep
public interface NetworkSuccessHandler {

    /**
     * The success handler type.
     */
    enum SuccessHandlerType {
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.activation</code>
         * for activation type-related events.
         */
        activation,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.createAccount</code>
         * for createAccount type-related events.
         */
        createAccount,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.login</code>
         * for login type-related events.
         */
        login,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.transaction</code>
         * for transaction type-related events.
         */
        transaction,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.updateAccount</code>
         * for updateAccount type-related events.
         */
        updateAccount,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.logout</code>
         * for logout type-related events.
         */
        logout,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.customizeEvent</code>
         * for customized type-related events.
         */
        customizeEvent,
        /**
         * set the network callback <code>NetworkSuccessHandler.SuccessHandlerType.all</code>
         * for all type-related events.
         */
        all
    }

    /**
     * Returns the network feedback information, which implementing this interface.
     *<br>
     * Note: This method is called on a background thread.
     *
     *
     * @param type the type, which define in <code>SuccessHandlerType</code> of the executed request.
     *
     * @param trackingId the trackingId. It is same as the <code>trackingId</code> of the request.
     *
     * @param message a json containing the tick and the message of the request.
     */
    void getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType type, String trackingId, String message);
}
