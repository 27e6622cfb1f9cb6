/*
 * Base for the app's activities. On creation it sets a translucent, tinted status bar plus dark
 * status text for MIUI and Meizu. It keeps a single loading dialog and maps common result codes
 * from onMessage to toasts, a logout, or a jump to MainActivity. It also reports page start and
 * pause to StatisFacade. onPause records AppState.lastTime, and onResume uses that time to send
 * the user back to InitActivity after a long stay in the background.
 */
package com.taldania.finance.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.taldania.finance.R;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.base.ui.BaseActivity;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.DeviceManufacturer;
import com.taldania.finance.utils.MIUIUtils;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LoadingDialog;
import com.evsania.statissdk.tracking.StatisFacade;

/**
 * 所有界面Activity基类
 *
 */
public class BasicActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    /**
     * When false, onMessage leaves the loading dialog open for codes it does not handle itself.
     */
    private boolean dialogEnabled = true;

    @Override
    protected void initViews() {

    }

    @Override
    protected void onMessage(Message msg) {
        // Closes the dialog before any code is checked; the cases below close it as well, so the
        // listed codes end with no dialog even when this flag is off.
        if (dialogEnabled) {
            dismissLoadingDialog();
        }
        switch (msg.what) {
            case 1000000:
                dismissLoadingDialog();
                showToast("请求异常，服务器错误！");
                break;
            case 1000002:
                dismissLoadingDialog();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000003:
                dismissLoadingDialog();
                showToast("没有签名！");
                break;
            case 1000004:
                dismissLoadingDialog();
                showToast("记录没有找到，数据不存在！");
                break;
            case 1000005:
                dismissLoadingDialog();
                // This code and the next show the same text, clear the user and open the login
                // screen.
                showToast("登录信息已过期，请重新登录");
                logoutToLogin();
                break;
            case 1000006:
                dismissLoadingDialog();
                showToast("登录信息已过期，请重新登录");
                logoutToLogin();
                break;
            case 1000007:
                dismissLoadingDialog();
                showToast(getString(R.string.base_no_network));
                break;
            case 268435459:
                dismissLoadingDialog();
                showToast("用户未登陆");
                logoutToLogin();
                break;

            // Both notification codes open MainActivity carrying the NotifyInfo taken from
            // msg.obj.
            case 1111111:
                dismissLoadingDialog();
                NotifyInfo i = (NotifyInfo) msg.obj;
                showNotify(i);
                break;
            case 2222222:
                dismissLoadingDialog();
                NotifyInfo notifyInfo = (NotifyInfo) msg.obj;
                showNotify(notifyInfo);
                break;

            default:
                break;
        }
    }

    /**
     * 清空用户信息并跳转到登录界面
     */
    private void logoutToLogin() {
        UserContext.logout();
        Intent it = new Intent(this, LoginActivity.class);
        // LoginActivity receives "from" = 5, and this activity is closed so back does not return
        // to it.
        it.putExtra("from", 5);
        startActivity(it);
        finish();
    }

    /**
     * 显示通知消息(跳转到首页)
     */
    private void showNotify(NotifyInfo i) {
        Bundle b = new Bundle();
        b.putSerializable("notifyInfo", i);
        // MainActivity gets the info under the "notifyInfo" key.
        UiUtils.startActivitySafely(this, MainActivity.class, b, false);
    }

    /**
     * Called from onCreate; it does nothing below KitKat.
     */
    protected void setupStatusBar() {
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            //判断设备是否是Oppo
            if (DeviceManufacturer.isOppo()) {
                // Oppo devices get an opaque grey bar; other devices get a transparent color
                // resource.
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
            // Sets or clears only the translucent-status bit, leaving the other window flags as
            // they are.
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
        // The title is applied only when a dialog is created; while one exists, a new content
        // string is ignored.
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
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Dropped after dismissal so the next showLoadingDialog builds a fresh dialog with
                // its new title. A dialog that exists but is not showing is kept.
                loadingDialog = null;
            }
        }
    }

    protected void setDialogEnabled(boolean flag) {
        this.dialogEnabled = flag;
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
    public void onPause() {
        super.onPause();
        Logger.debug(tag, getClass().getName() + ">>pause");
        // Read by onResume of whichever activity comes back to the front.
        AppState.lastTime = System.currentTimeMillis();
        pauseTracking();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        if (MIUIUtils.isMiuiRom()) {
            UiUtils.setXiaomiStatusBarDark(true, this);
        }
        if (DeviceManufacturer.isMeizu()) {
            UiUtils.setMeizuStatusBarDark(true, this);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        resumeTracking();
        Logger.debug(tag, getClass().getName() + ">>resume");
        if (AppState.lastTime != 0) {
            long time = System.currentTimeMillis() - AppState.lastTime;
            // Counts whole minutes, truncated: 14 min 59 s gives 14 and no restart, while 15 min
            // gives 15 and opens InitActivity with "show" true.
            time = time / (1000 * 60);
            // 在后台停留15分钟以上时重新进入启动页
            if (time >= 15) {
                Bundle b = new Bundle();
                b.putBoolean("show", true);
                UiUtils.startActivitySafely(this, InitActivity.class, b, false);
            }
        }
    }

    public void resumeTracking() {
        StatisFacade.onPageStart(this);

    }

    public void pauseTracking() {
        StatisFacade.onPause(this);
    }
}
