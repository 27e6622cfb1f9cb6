/*
 * Fragment-capable version of BaseActivity: its Handler is registered with MessageBus from
 * onCreate to onDestroy, and it feeds onMessage. sendEmptyMessage posts only to this activity's
 * own handler. The progress dialog helpers build dialogs on the outermost parent activity found by
 * getDialogContext.
 */
package com.taldania.finance.platform.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.platform.base.manager.MessageBus;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected final String tag = this.getClass().getName();

    protected abstract void onMessage(Message message);

    private Handler handler;

    protected abstract void initViews();

    protected void sendEmptyMessage(int what) {
        getHandler().sendEmptyMessage(what);
    }

    protected void showToastResource(int resourceId) {
        showToast(getString(resourceId));
    }

    protected void showToast(String text) {
        ToastUtils.show(this, text);
    }

    /**
     * Resolves the string resource and delegates to the text version.
     */
    protected Dialog createProgressDialog(int textId) {
        return createProgressDialog(getString(textId));
    }

    /**
     * The dialog is built on the top-level activity, can be cancelled with the back key, and is
     * returned without being shown, so the caller must call show.
     */
    protected Dialog createProgressDialog(String text) {
        ProgressDialog dialog = new ProgressDialog(getDialogContext());
        dialog.setMessage(text);
        dialog.setCancelable(true);
        return dialog;
    }

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    BaseFragmentActivity.this.onMessage(msg);
                }
            };
        }
        return handler;
    }

    protected Context getDialogContext() {
        Activity activity = this;
        // Each getParent step moves one level up, and the loop stops at the activity that has no
        // parent.
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Log.d("Dialog", "context:" + activity);
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here on the main thread, after initViews, so later onMessage
        // calls can use the views it built.
        initViews();
        MessageBus.getInstance().addHandler(getHandler());
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }
}
