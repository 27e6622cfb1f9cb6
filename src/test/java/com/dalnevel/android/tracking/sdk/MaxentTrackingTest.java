package com.dalnevel.android.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taldania.finance.user.ApiUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxentTrackingTest {

    @Test
    public void activatePostsTheActiveEventToTheTrackingEndpointAndTheReplyReachesTheSuccessHandler() throws Exception {
        final BlockingQueue<String[]> feedback = new ArrayBlockingQueue<>(2);
        BackendServer server = BackendServer.start();
        try {
            MaxentTracking.init(RuntimeEnvironment.getApplication(), "key1", server.url() + ApiUrls.TRACKING);
            MaxentTracking.setSuccessHandler(NetworkSuccessHandler.SuccessHandlerType.all, new NetworkSuccessHandler() {
                @Override
                public void getNetworkFeedback(SuccessHandlerType type, String trackingId, String message) {
                    feedback.add(new String[]{trackingId, message});
                }
            });
            MaxentTracking.activate("tick1", Collections.singletonMap("amount", "100"));
            shadowOf(Looper.getMainLooper()).idle();

            String[] got = feedback.poll(10, TimeUnit.SECONDS);
            List<Map<String, String>> posted = server.received(ApiUrls.TRACKING + "/ngevent");
            assertEquals(1, posted.size());
            assertEquals("key1", posted.get(0).get("tid"));
            assertEquals("tick1", posted.get(0).get("tick"));
            JSONObject sent = new JSONObject(new JSONObject(posted.get(0).get("mxpara")).getString("message"));
            assertEquals("active", sent.getString("__type"));
            assertTrue(sent.has("__privileged"));

            JSONObject event = new JSONObject(got[1]);
            assertEquals("tick1", event.getString("tick"));
            assertEquals("active", event.getString("__type"));
            assertEquals("key1", event.getString("__api_key"));
            assertEquals("INSTALL", event.getString("__tact"));
            assertEquals("100", event.getJSONObject("__fields").getString("amount"));
            assertEquals(got[0], event.getString("__session_id"));
            assertTrue(got[0].endsWith("-null"));
            assertTrue(event.getLong("__timestamp") > 0);
            assertFalse(event.has("__privileged"));
            assertFalse(event.has("__risk_alist1"));

            // the reply's "record" command saved this version: the next activation is a start, not an install
            MaxentTracking.activate("tick2", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("START", new JSONObject(feedback.poll(10, TimeUnit.SECONDS)[1]).getString("__tact"));
        } finally {
            MaxentTracking.setSuccessHandler(NetworkSuccessHandler.SuccessHandlerType.all, null);
            server.stop();
        }
    }
}
