/*
 * Dialog asking the user to allow notifications. The set button closes it, opens the app's system
 * details screen through an intent from UiUtils, and records a tracking event. The cancel button
 * closes it and records a different event. Back can cancel the dialog, but a touch outside cannot.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.utils.UiUtils;
import com.evsania.statissdk.tracking.StatisFacade;

/**
 * <pre>
 *     desc   : 通知权限dialog
 * </pre>
 */
public class PushPermissionDialog extends Dialog implements View.OnClickListener {

    /**
     * Used to build and start the settings intent, so the context the dialog was created with is
     * the one that launches the screen.
     */
    private Context context;


    private TextView setButton;
    private TextView cancelButton;


    public PushPermissionDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_push_permission);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        cancelButton = (TextView) findViewById(R.id.dialog_tv_cancel);
        cancelButton.setOnClickListener(this);
        setButton = (TextView) findViewById(R.id.dialog_tv_set);
        setButton.setOnClickListener(this);
    }


    /**
     * <pre>
     *     desc   : 跳转到设置
     * </pre>
     */
    private void openSettings() {
        // UiUtils supplies the intent for the system screen where the app's permissions can be
        // changed.
        Intent settingIntent = UiUtils.getAppDetailsIntent(context);
        context.startActivity(settingIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_tv_set:
                // The dialog is dismissed before the settings screen starts, so it is already gone
                // when the user comes back.
                dismiss();
                openSettings();
                // Each button sends its own event code to StatisFacade, so the two choices can be
                // counted separately.
                StatisFacade.trackEvent("AE00221");
                break;
            case R.id.dialog_tv_cancel:
                dismiss();
                StatisFacade.trackEvent("AE00222");
                break;
        }
    }
}
