package com.evsania.statissdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsania.statissdk.db.manager.DbManager;
import com.evsania.statissdk.upload.UploadManager;
import com.sun.net.httpserver.HttpServer;
import com.taldania.finance.AppDriver;
import com.taldania.finance.user.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * The statistics SDK as the app drives it: records stored, uploaded in batches of the configured
 * size to the backend stand-in, deleted after its code 200, kept and sent again while the upload fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisFacadeTest {

    private BackendServer server;
    private DbManager db;

    @Before
    public void setUp() throws Exception {
        // a fresh process: the SDK keeps its state in statics, which outlive one test
        AppDriver.earlierTestsEnded();
        clear(StatisCore.class, "instance");
        clear(DbManager.class, "instance");
        clear(UploadManager.class, "instance");
        server = BackendServer.start();
        db = DbManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        db.close();
    }

    @Test
    public void pageAndEventAreUploadedAsOneBatchAndDeletedAfterTheReply() throws Exception {
        StatisFacade.setUploadConfig(server.url() + ApiUrls.STATISTICS, 3);
        StatisFacade.init(RuntimeEnvironment.getApplication(), "P1", "S1", "C1", null);
        StatisFacade.setAccount("1001", "13800000001");
        StatisFacade.onPageStart(this);
        StatisFacade.onPause(RuntimeEnvironment.getApplication());
        assertEquals(2, db.getCount());
        StatisFacade.trackEvent("AE00182");

        await(() -> db.getCount() == 0);
        List<Map<String, String>> uploads = server.received(ApiUrls.STATISTICS);
        assertEquals(1, uploads.size());
        assertEquals("P1", uploads.get(0).get("productId"));
        assertEquals("C1", uploads.get(0).get("channel"));
        JSONArray batch = JSON.parseArray(uploads.get(0).get("json"));
        assertEquals(3, batch.size());
        assertEquals("AppInfo", batch.getJSONObject(0).getString("type"));
        assertEquals(1, batch.getJSONObject(0).getJSONObject("data").getIntValue("actionType"));
        JSONObject page = batch.getJSONObject(1).getJSONObject("data");
        assertEquals("PageInfo", batch.getJSONObject(1).getString("type"));
        assertEquals(getClass().getName(), page.getString("pageCode"));
        assertEquals("1001", page.getString("accountId"));
        JSONObject event = batch.getJSONObject(2).getJSONObject("data");
        assertEquals("EventInfo", batch.getJSONObject(2).getString("type"));
        assertEquals("AE00182", event.getString("eventCode"));
        assertEquals("13800000001", event.getString("mobile"));
    }

    @Test
    public void aFailedUploadKeepsTheRowsAndIsSentAgainUntilItSucceeds() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            attempts.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            StatisFacade.setUploadConfig("http://127.0.0.1:" + failing.getAddress().getPort() + "/" + ApiUrls.STATISTICS, 2);
            StatisFacade.init(RuntimeEnvironment.getApplication(), "P1", "S1", "C1", null);
            StatisFacade.trackEvent("AE00182");
            await(() -> attempts.get() > 1); // sent again at once
            assertEquals(2, db.getCount());

            StatisFacade.setUploadConfig(server.url() + ApiUrls.STATISTICS, 2);
            await(() -> db.getCount() == 0);
        } finally {
            failing.stop(0);
        }
        assertEquals(2, JSON.parseArray(server.received(ApiUrls.STATISTICS).get(0).get("json")).size());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
