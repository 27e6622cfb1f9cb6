/*
 * Base activity that routes MessageBus traffic into onMessage. onCreate calls initViews, then
 * registers a lazily created Handler, and onDestroy removes that same handler. The handler uses
 * the no-argument Handler constructor, so it is bound to the thread that first calls getHandler,
 * which is the main thread when that call comes from onCreate. Because of this, onMessage runs on
 * that thread for every broadcast while the activity exists.
 */
package com.taldania.finance.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.platform.base.manager.MessageBus;

public abstract class BaseActivity extends Activity {

    protected final String tag = this.getClass().getName();

    protected abstract void onMessage(Message message);

    private Handler handler;

    protected void showToastResource(int resourceId) {
        showToast(getString(resourceId));
    }

    protected abstract void initViews();

    protected void showToast(String text) {
        ToastUtils.show(this, text);
    }

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BaseActivity.this.onMessage(msg);
                }
            };
        }
        return handler;
    }

    /**
     * This climbs getParent to the outermost activity, so an activity embedded in another one gets
     * its top-level host for dialogs.
     */
    protected Context getDialogContext() {
        Activity activity = this;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Log.d("Dialog", "context:" + activity);
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the handler is registered, and bus messages reach onMessage only
        // through the queue after onCreate returns.
        initViews();
        MessageBus.getInstance().addHandler(getHandler());
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

}
