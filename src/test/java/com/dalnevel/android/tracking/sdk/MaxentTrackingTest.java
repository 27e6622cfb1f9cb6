package com.dalnevel.android.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxentTrackingTest {

    @Test
    public void activateBuildsTheActiveEventWithItsFieldsAndHidesDeviceDataFromHandlers() throws Exception {
        final BlockingQueue<String[]> feedback = new ArrayBlockingQueue<>(1);
        int retries = TrackingRegistry.maxRetries;
        TrackingRegistry.maxRetries = 0;
        TrackingRegistry.activationErrorHandler = new NetworkErrorHandler() {
            @Override
            public void getNetworkFeedback(ErrorHandlerType type, String trackingId, String status, String message) {
                feedback.add(new String[]{trackingId, message});
            }
        };
        try {
            // nothing listens on port 1, so the one attempt fails and the error handler gets the event
            MaxentTracking.init(RuntimeEnvironment.getApplication(), "key1", "https://127.0.0.1:1");
            MaxentTracking.activate("tick1", Collections.singletonMap("amount", "100"));
            shadowOf(Looper.getMainLooper()).idle();

            String[] got = feedback.poll(10, TimeUnit.SECONDS);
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
        } finally {
            TrackingRegistry.maxRetries = retries;
            TrackingRegistry.activationErrorHandler = null;
        }
    }
}
