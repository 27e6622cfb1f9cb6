package com.taldania.finance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;

import com.taldania.finance.dao.GpsStatusRecord;
import com.taldania.finance.helper.PermissionUtils;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.BusRecorder;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        ConfigStore.put("SERVICES_URL", server.url());
        ConfigStore.put("SERVICES_URL_IMAGE", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        UserContext.logout();
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(1700000000000L);
        return fix;
    }

    /** Starts the form's location check (do_type 8) as TemplateFragment does and waits for -2147483577. */
    private BusRecorder checkLocation(Location firstFix) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.token = "t1";
        UserContext.saveUser(user);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BusRecorder bus = new BusRecorder();
        try {
            Intent intent = new Intent(app, DeviceService.class);
            intent.setAction("com.taldania.finance.action.device.SERVICE_TYPE");
            intent.putExtra("do_type", 8);
            intent.putExtra("requestGps", 0);
            Robolectric.buildService(DeviceService.class, intent).create().startCommand(0, 1);
            if (firstFix != null) {
                shadowOf(locations()).simulateLocation(firstFix);
            }
            long deadline = System.currentTimeMillis() + 10000;
            while (!bus.codes.contains(-2147483577) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } finally {
            bus.detach();
        }
        return bus;
    }

    @Test
    public void formLocationCheckUploadsTheLastFix() throws Exception {
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(23.13, 113.35));

        BusRecorder bus = checkLocation(null);

        assertTrue(bus.codes.contains(-2147483577));
        List<Map<String, String>> uploads = server.received(ApiUrls.UPLOAD_LOCATION);
        assertEquals(1, uploads.size());
        JSONObject data = new JSONObject(uploads.get(0).get("data"));
        assertEquals(23.13, data.getDouble("latitude"), 1e-9);
        assertEquals(113.35, data.getDouble("longitude"), 1e-9);
        assertEquals("440106", ConfigStore.getString("GPS_AD_CODE"));
        assertTrue(GpsStatusRecord.isUpload("a1"));
    }

    /** With no fix known yet, the first one the enabled GPS reports is uploaded. */
    @Test
    public void withoutALastFixTheFirstFixIsUploaded() throws Exception {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BusRecorder bus = checkLocation(fix(39.93, 116.42));

        assertTrue(bus.codes.contains(-2147483577));
        assertEquals("110101", ConfigStore.getString("GPS_AD_CODE"));
    }

    /** What the device holds under uri: rows of the given columns. */
    private void onDevice(Uri uri, List<String> columns, Object[][] rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(columns);
        cursor.setResults(rows);
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
    }

    /**
     * Starts the sync as PermissionUtils.startDeviceService does and returns the data the stand-in
     * got once the reply is handled.
     */
    private String sync(int doType, String path) throws Exception {
        shadowOf(app).clearStartedServices();
        PermissionUtils.startDeviceService(app, doType);
        DeviceService service = Robolectric.buildService(DeviceService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(1, server.received(path).size());
        return server.received(path).get(0).get("data");
    }

    @Test
    public void smsInboxIsUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        onDevice(Uri.parse("content://sms/inbox"), Arrays.asList("address", "body", "date", "type"),
                new Object[][]{{"10690001", "您的验证码是 4821", "1700000000000", "1"}});

        JSONObject sms = new JSONArray(sync(1, ApiUrls.UPLOAD_SMS)).getJSONObject(0);

        assertEquals("10690001", sms.getString("address"));
        assertEquals("您的验证码是 4821", sms.getString("body"));
    }

    @Test
    public void phoneBookIsUploaded() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        onDevice(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Arrays.asList(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                new Object[][]{{"张三", "13800000001"}, {"李四", "13800000002"}});

        JSONArray contacts = new JSONArray(sync(3, ApiUrls.UPLOAD_CONTACTS));

        assertEquals(2, contacts.length());
        assertEquals("13800000002", contacts.getJSONObject(1).getString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void deviceDataIsUploaded() throws Exception {
        JSONObject device = new JSONObject(sync(7, ApiUrls.UPLOAD_DEVICE_INFO));

        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("sdk"));
    }
}
