/*
 * Same message pattern as BaseActivity, for support-library fragments. The fragment's Handler is
 * added to MessageBus in onCreate and removed in onDestroy, so onMessage can run while the
 * fragment has no view. sendToHandler queues a message only to this fragment's own handler,
 * skipping the bus, and those messages also arrive in onMessage.
 */
package com.taldania.finance.platform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.platform.base.manager.MessageBus;

public abstract class BaseFragment extends Fragment {

    protected final String tag = this.getClass().getName();

    protected void sendToHandler(int what, Object object) {
		Message message = new Message();
		message.what = what;
		message.obj = object;
		getHandler().sendMessage(message);
	}

    protected abstract void onMessage(Message message);

    protected void showToastResource(int resourceId) {
        showToast(getString(resourceId));
    }

    protected abstract void initViews();

    protected void showToast(String text) {
        // The fragment must be attached, because getActivity returns null when it is not.
        ToastUtils.show(getActivity(), text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs in onCreate, before onCreateView has built the fragment's own view.
        initViews();
        MessageBus.getInstance().addHandler(getHandler());
    }

    @Override
    public void onDestroy() {
        MessageBus.getInstance().removeHandler(getHandler());
        super.onDestroy();
    }

    private Handler handler;

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    BaseFragment.this.onMessage(msg);
                }
            };
        }
        return handler;
    }

    protected Context getDialogContext() {
        // This needs an attached fragment; it starts from the host activity and climbs getParent
        // to the outermost activity.
        Activity activity = getActivity();
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        Log.d("Dialog", "context:" + activity);
        return activity;
    }

}
