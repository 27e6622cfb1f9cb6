/*
 * Starts a tracking session for a logged-in user and returns its id; when nobody is logged in it
 * starts no session and returns an empty string.
 */
package com.taldania.finance.utils;

import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.user.UserContext;
import com.dalnevel.android.tracking.sdk.MaxentTracking;
import com.dalnevel.android.tracking.sdk.NetworkSuccessHandler;

/**
 * 马特尼跟踪工具类
 */
public class TrackingHelper {

    /**
     * 启动马特尼的session
     */
    public static String startTrackingSession() {
        String sessionId = "";
        if (UserContext.isLoggedIn()) {
            // 开始session
            sessionId = UserContext.getUser().getAccountId() + System.currentTimeMillis();
            MaxentTracking.activate(sessionId, null);
            // 开始传送数据
            MaxentTracking.setSuccessHandler(NetworkSuccessHandler.SuccessHandlerType.all, new NetworkSuccessHandler() {
                @Override
                public void getNetworkFeedback(NetworkSuccessHandler.SuccessHandlerType type, String ticket_id, String error_info) {
                    Logger.debug("Maxent", "success type>>>" + type.toString());
                    Logger.debug("Maxent", "success id>>>" + ticket_id);
                    Logger.debug("Maxent", "success param>>>" + error_info);
                }
            });
        }
        return sessionId;
    }

}
