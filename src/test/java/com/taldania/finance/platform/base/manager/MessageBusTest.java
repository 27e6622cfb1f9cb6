package com.taldania.finance.platform.base.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageBusTest {

    private Handler recordingHandler(final List<String> seen, final String name) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                seen.add(name + ":" + msg.what + ":" + msg.obj);
            }
        };
    }

    @Test
    public void broadcastReachesEachHandlerOnceAndRemovedHandlersNoMore() {
        List<String> seen = new ArrayList<>();
        Handler first = recordingHandler(seen, "a");
        Handler second = recordingHandler(seen, "b");
        MessageBus bus = MessageBus.getInstance();
        bus.addHandler(first);
        bus.addHandler(second);
        try {
            bus.broadcast(7, "x");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, seen.size());
            assertEquals(true, seen.contains("a:7:x") && seen.contains("b:7:x"));

            bus.removeHandler(second);
            bus.broadcastEmptyDelayed(8, 1000);
            bus.removeMessages(8);
            bus.broadcastEmpty(9);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, seen.size());
            assertEquals("a:9:null", seen.get(2));
        } finally {
            bus.removeHandler(first);
            bus.removeHandler(second);
        }
    }
}
