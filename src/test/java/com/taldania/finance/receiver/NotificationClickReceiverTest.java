package com.taldania.finance.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldania.finance.activity.AskActivity;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.platform.base.manager.BusRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Intent click(String status, String url) {
        NotifyInfo info = new NotifyInfo("a1", status, "1", "d", "p9", "task1", "msg1");
        info.url = url;
        info.jumpInner = "1";
        Intent intent = new Intent(app, NotificationClickReceiver.class);
        intent.setAction("notification_clicked");
        intent.putExtra("notifyInfo", info);
        new NotificationClickReceiver().onReceive(app, intent);
        return shadowOf(app).getNextStartedActivity();
    }

    private void appAlive() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** A cold app opens through InitActivity with the info left in NOTIFY_INFO. */
    @Test
    public void clickWhileTheAppIsClosedStartsInit() {
        Intent started = click("REPAYMENT", null);

        assertEquals(InitActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("REPAYMENT", ((NotifyInfo) AppSettings.getInstance().get("NOTIFY_INFO")).status);
    }

    /** A live app: a loan status opens Main with the info, a questionnaire Ask, a link the web page, OFFLINE the bus. */
    @Test
    public void clickWhileTheAppRunsRoutesByStatus() {
        appAlive();

        Intent main = click("REPAYMENT", null);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("REPAYMENT", ((NotifyInfo) main.getSerializableExtra("notifyInfo")).status);

        assertEquals(AskActivity.class.getName(), click("FILLQUESTION", null).getComponent().getClassName());

        Intent web = click("PUSH_MASS", "http://x/act");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://x/act", web.getStringExtra("url"));

        BusRecorder bus = new BusRecorder();
        try {
            click("OFFLINE", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(1111111), bus.codes);
        } finally {
            bus.detach();
        }
    }
}
