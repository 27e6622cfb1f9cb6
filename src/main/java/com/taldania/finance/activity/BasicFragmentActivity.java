/*
 * Base for fragment-hosting activities, with the same status-bar setup, loading dialog and
 * StatisFacade event reporting as BasicActivity. Unlike BasicActivity, its onMessage handles no
 * codes, and its pause and resume neither track pages nor check time spent in the background.
 */
package com.taldania.finance.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.evsania.statissdk.tracking.StatisFacade;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.taldania.finance.R;
import com.taldania.finance.platform.base.ui.BaseFragmentActivity;
import com.taldania.finance.utils.DeviceManufacturer;
import com.taldania.finance.utils.MIUIUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LoadingDialog;

public class BasicFragmentActivity extends BaseFragmentActivity {
    /**
     * Created on the first showLoadingDialog call and kept for the activity's lifetime.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void initViews() {

    }

    /**
     * 上传统计事件
     */
    protected void trackEvent(String eventId) {
        trackEvent(eventId, null);
    }

    /**
     * 上传统计事件及其属性
     */
    protected void trackEvent(String eventId, String attributes) {
        StatisFacade.trackEvent(eventId, attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar first, then MIUI or Meizu dark text, in the same order as BasicActivity.
        setupStatusBar();
        //判断是否是小米系统 设置状态栏黑字
        if (MIUIUtils.isMiuiRom()) {
            UiUtils.setXiaomiStatusBarDark(true, this);
        }
        //判断是否是魅族系统 设置状态栏黑字
        if (DeviceManufacturer.isMeizu()) {
            UiUtils.setMeizuStatusBarDark(true, this);
        }
    }

    protected void setupStatusBar() {
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            //判断设备是否是Oppo
            if (DeviceManufacturer.isOppo()) {
                // Same tint choice as BasicActivity: grey on Oppo, transparent elsewhere.
                tintManager.setStatusBarTintColor(Color.parseColor("#B9B9B9"));
            } else {
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.color_transparent));
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void showLoadingDialog(int id) {
        showLoadingDialog(getString(id));
    }

    public void showLoadingDialog(String content) {
        // Because this field is never cleared, the title passed on the first call stays for every
        // later show.
        if (loadingDialog == null) {
            loadingDialog = createDialog(content);
        }
        loadingDialog.show();
    }

    public LoadingDialog createDialog(String content) {
        LoadingDialog loadingDialog = new LoadingDialog(getDialogContext());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setTitle(content);
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Only hides the dialog, so the same instance is reused by the next show.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }


    /**
     * Left empty, so subclasses such as AskActivity must handle every message code themselves.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
