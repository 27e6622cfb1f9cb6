package com.dalnevel.android.tracking.sdk;

import android.support.annotation.Keep;

/**
 * The interface of network error handler.<br>
 */
@Keep
public interface NetworkErrorHandler {

    /**
     * The error handler type.
     */
    enum ErrorHandlerType {
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.activation</code>
         * for activation type-related events.
         */
        activation,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.createAccount</code>
         * for createaccount type-related events.
         */
        createAccount,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.login</code>
         * for login type-related events.
         */
        login,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.transaction</code>
         * for transaction type-related events.
         */
        transaction,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.updateAccount</code>
         * for updateaccount type-related events.
         */
        updateAccount,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.logout</code>
         * for logout type-related events.
         */
        logout,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.customizeEvent</code>
         * for customized type-related events.
         */
        customizeEvent,
        /**
         * set the network callback <code>NetworkErrorHandler.ErrorHandlerType.all</code>
         * for all type-related events.
         */
        all
    }

    /**
     * Returns the network feedback, which implements this interface.
     *<br>
     * Note: This method is called on a background thread.
     *
     *
     * @param type the type, which define in <code>ErrorHandlerType</code> of the executed request.
     * @param trackingId the trackingId. It is same as the <code>trackingId</code> of failed request.
     * @param congestion the response status and the exception of the failed request
     * @param message a json containing the tick and the message of the request.
     */
    void getNetworkFeedback(NetworkErrorHandler.ErrorHandlerType type, String trackingId, String congestion, String message);
}
