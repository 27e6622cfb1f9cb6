package com.taldania.finance.service.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;
import com.taldania.finance.AppDriver;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.BusRecorder;
import com.taldania.finance.receiver.NotificationClickReceiver;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveServiceTest {
    private Application app;
    private PushReceiveService service;
    private BusRecorder bus;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PushReceiveService.class).create().get();
        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.token = "t1";
        UserContext.saveUser(user);
        bus = new BusRecorder();
    }

    @After
    public void tearDown() {
        bus.detach();
        UserContext.logout();
    }

    private void push(String userId, String status, String extra) {
        String payload = "{\"title\":\"还款提醒\",\"text\":\"明天还款\",\"content\":{\"status\":\"" + status
                + "\",\"type\":\"1\",\"desc\":\"d\",\"userId\":\"" + userId + "\",\"pushId\":\"p9\"" + extra + "}}";
        service.onReceiveMessageData(app, new GTTransmitMessage("task1", "msg1", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** In the foreground a user's status message is shown; its tap goes to NotificationClickReceiver. */
    @Test
    public void foregroundStatusMessageShowsANotificationThatReachesTheClickReceiver() {
        push("a1", "REPAYMENT", "");

        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("还款提醒", n.extras.getString(Notification.EXTRA_TITLE));
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isBroadcast());
        assertEquals(NotificationClickReceiver.class.getName(), click.getComponent().getClassName());
        assertEquals("notification_clicked", click.getAction());
        NotifyInfo info = (NotifyInfo) click.getSerializableExtra("notifyInfo");
        assertEquals("REPAYMENT", info.status);
        assertEquals("task1", info.taskid);
        assertEquals(true, ConfigStore.getBoolean("is_has_notification", false));
        assertEquals(Arrays.asList(8888888), bus.codes);
    }

    /**
     * In the background: OFFLINE only tells the screens (1111111), a mass push is shown with its
     * link, and another user's message is dropped.
     */
    @Test
    public void backgroundMessagesFollowTheirStatus() {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());

        push("a1", "OFFLINE", "");
        assertEquals(Arrays.asList(8888888, 1111111), bus.codes);
        assertEquals("OFFLINE", ((NotifyInfo) bus.objects.get(1)).status);
        assertEquals(0, notifications().size());

        push("someone", "PUSH_MASS", ",\"url\":\"http://x/act\",\"jumpInner\":\"1\"");
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("http://x/act", ((NotifyInfo) shadowOf(n.contentIntent).getSavedIntent()
                .getSerializableExtra("notifyInfo")).url);

        push("someone", "REPAYMENT", "");
        assertEquals(1, notifications().size());
        assertEquals(Arrays.asList(8888888, 1111111, 8888888), bus.codes);
    }

    /** The push client started with the app hands its client id on; MainActivity binds it with the backend (268435479, then 268435477). */
    @Test
    public void clientIdOfThePushStartIsBound() {
        AppDriver driver = new AppDriver();
        bus = new BusRecorder(); // the driver's new process starts with an empty bus
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        try {
            Intent pushStart = shadowOf(app).getNextStartedService();
            main.setup();
            Robolectric.buildService(PushReceiveService.class, pushStart).create().startCommand(0, 1);

            assertTrue(driver.idleUntil(() -> bus.codes.contains(268435477)));
            assertTrue(bus.codes.contains(268435479));
            assertEquals(DefaultSettings.deviceToken, driver.server.received(ApiUrls.BIND_CLIENT_ID).get(0).get("clientid"));
            assertTrue(DefaultSettings.deviceToken.length() > 0);
        } finally {
            main.pause().stop().destroy();
            driver.server.stop();
        }
    }
}
