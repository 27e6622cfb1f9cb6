package com.taldania.finance.api.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Requests as the presenters send them, against the backend stand-in: the reply's envelope parsed
 * into the result, the common fields sent, global codes broadcast, and no network.
 */
@RunWith(RobolectricTestRunner.class)
public class DynaRequestTest {

    private BackendServer server;
    private final List<Integer> broadcasts = new ArrayList<>();
    private final Handler busHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            broadcasts.add(msg.what);
        }
    };
    private ResponseEvent event;
    private DynaCommonResult result;

    @Before
    public void setUp() {
        server = BackendServer.start();
        ConfigStore.put("SERVICES_URL", server.url());
        ConfigStore.put("SERVICES_URL_IMAGE", server.url());
        MessageBus.getInstance().addHandler(busHandler);
    }

    @After
    public void tearDown() {
        MessageBus.getInstance().removeHandler(busHandler);
        server.stop();
    }

    private void send(String url, String... params) {
        event = null;
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ResponseEvent e, DynaCommonResult r) {
                if (ResponseEvent.isFinish(e)) {
                    event = e;
                    result = r;
                }
            }
        });
        request.setUrl(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam(params[i], params[i + 1]);
        }
        request.send();
        long end = System.currentTimeMillis() + 10000;
        while (event == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyIsParsedAndCommonFieldsAreSent() {
        send(ApiUrls.getInstance().getUploadDeviceInfoUrl(), "data", "{}");
        assertEquals(ResponseEvent.SUCCESS, event);
        assertEquals(200, result.retcode);
        Map<String, String> sent = server.received(ApiUrls.UPLOAD_DEVICE_INFO).get(0);
        assertEquals("{}", sent.get("data"));
        assertEquals(14, sent.get("timestamp").length());
        assertTrue(sent.containsKey("deviceId") && sent.containsKey("ver") && sent.containsKey("token"));

        send(ApiUrls.getInstance().getAppConfigUrl());
        assertEquals(200, result.retcode);
        assertNotNull((ResultItem) result.data.get("data"));
    }

    @Test
    public void notLoggedInReachesTheCallbackAndIsBroadcast() {
        UserContext.logout();
        send(ApiUrls.getInstance().getUserInfoUrl());
        assertEquals(ResponseEvent.SUCCESS, event);
        assertEquals(1, result.retcode);
        assertNotNull(result.msg);
        assertTrue(broadcasts.contains(268435459));
    }

    @Test
    public void noNetworkIsBroadcastAndEndsTheRequest() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        send(ApiUrls.getInstance().getAppConfigUrl());
        assertEquals(ResponseEvent.NO_NETWORK, event);
        assertTrue(broadcasts.contains(1000007));
    }
}
