package com.taldania.finance.platform.base.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldania.finance.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** For tests: records what the MessageBus broadcasts (code and object) from attach to detach. */
public class BusRecorder extends Handler {
    public final List<Integer> codes = new ArrayList<>();
    public final List<Object> objects = new ArrayList<>();

    public BusRecorder() {
        super(Looper.getMainLooper());
        AppDriver.earlierTestsEnded(); // what they still broadcast is not recorded
        MessageBus.getInstance().addHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        codes.add(msg.what);
        objects.add(msg.obj);
    }

    public void detach() {
        MessageBus.getInstance().removeHandler(this);
    }
}
