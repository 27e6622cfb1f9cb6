package com.taldania.finance.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.taldania.finance.model.UserInfo;
import com.taldania.finance.platform.base.manager.BusRecorder;
import com.taldania.finance.service.DeviceService;
import com.taldania.finance.user.UserContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetReceiverTest {

    /** The app listens from its start. Wi-Fi back with a user logged in: 6666666 and a device sync; network gone: 7777777 only. */
    @Test
    public void connectAndDisconnectAreBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        BusRecorder bus = new BusRecorder();
        UserInfo user = new UserInfo();
        user.accountId = "a1";
        user.token = "t1";
        UserContext.saveUser(user);
        shadowOf(app).clearStartedServices(); // the push client's start
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DeviceService.class.getName(), started.getComponent().getClassName());
            assertEquals(7, started.getIntExtra("do_type", 0));

            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList(6666666, 7777777), bus.codes);
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            bus.detach();
            UserContext.logout();
        }
    }
}
