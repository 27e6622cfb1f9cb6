/*
 * Static slots shared between MaxentTracking.setSuccessHandler, which writes them, and
 * EventSender, which reads them on its own thread. There is one error slot and one success slot
 * per event kind, plus the retry count and the type names routed to /ngevent. A null slot means no
 * callback is made.
 */
package com.dalnevel.android.tracking.sdk;

import java.util.HashSet;
import java.util.Set;

class TrackingRegistry {
   
    static NetworkErrorHandler activationErrorHandler = null; 
    static NetworkErrorHandler createAccountErrorHandler = null;
    static NetworkErrorHandler loginErrorHandler = null;
    static NetworkErrorHandler transactionErrorHandler = null;
    static NetworkErrorHandler updateAccountErrorHandler = null;
    static NetworkErrorHandler logoutErrorHandler = null;
    static NetworkErrorHandler customizeEventErrorHandler = null;

    static NetworkSuccessHandler activationSuccessHandler = null;
    static NetworkSuccessHandler createAccountSuccessHandler = null;
    static NetworkSuccessHandler loginSuccessHandler = null;
    static NetworkSuccessHandler transactionSuccessHandler = null;
    static NetworkSuccessHandler updateAccountSuccessHandler = null;
    static NetworkSuccessHandler logoutSuccessHandler = null;
    static NetworkSuccessHandler customizeEventSuccessHandler = null;

    /**
     * Counts extra attempts after the first, so 3 gives 4 posts per event.
     */
    static int maxRetries = 3;

    /**
     * Types in this set are posted to /ngevent; any other type except "0" goes to /event.
     */
    static final Set<String> eventNames = new HashSet<>();

    static {
        eventNames.add("active");
        eventNames.add("add_item_to_cart");
        eventNames.add("create_account");
        eventNames.add("create_content");
        eventNames.add("create_order");
        eventNames.add("customize");
        eventNames.add("remove_item_from_cart");
        eventNames.add("inactive");
        eventNames.add("login");
        eventNames.add("logout");
        eventNames.add("send_message");
        eventNames.add("submit_review");
        eventNames.add("transaction");
        eventNames.add("update_account");
        eventNames.add("update_order");
    }
}
