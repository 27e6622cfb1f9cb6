/*
 * Base fragment that gives subclasses a reusable loading dialog, analytics hooks, and central
 * handling of common message codes. Each onMessage may first dismiss the dialog, then maps known
 * codes to error toasts. Session codes log the user out and open the login screen, and
 * notification codes open the main screen with the NotifyInfo. onPause writes the shared
 * AppState.lastTime, and onResume uses it to launch InitActivity after 15 or more minutes away.
 * Subclasses call super.onMessage and then handle their own codes.
 */
package com.taldania.finance.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.taldania.finance.R;
import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.model.NotifyInfo;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.base.ui.BaseFragment;
import com.evsania.statissdk.tracking.StatisFacade;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LoadingDialog;

public class BasicFragment extends BaseFragment {
    /**
     * Created lazily and set to null on dismissal, so the next showDialog builds a fresh dialog
     * with the new text.
     */
    private LoadingDialog loadingDialog;
    /**
     * While false, only the codes listed in onMessage dismiss the dialog, and any other reply
     * leaves it showing.
     */
    private boolean dismissOnMessage = true;


    /**
     * Clears the user session, opens login with from=5, and finishes the host activity so that
     * back does not return to it.
     */
    private void logoutAndGoLogin() {
        UserContext.logout();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("from", 5);
        startActivity(intent);
        getActivity().finish();

    }


    private void openMainWithNotify(NotifyInfo notifyInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyInfo", notifyInfo);
        UiUtils.startActivitySafely(getActivity(), MainActivity.class, bundle, false);
    }

    public void showDialogRes(int resId) {
        showDialog(getString(resId));
    }

    @Override
    protected void onMessage(Message msg) {
        if (dismissOnMessage)
            dismissDialog();
        switch (msg.what) {
            case 1000000:
                dismissDialog();
                showToast("请求异常，服务器错误！");
                break;
            case 1000002:
                dismissDialog();
                showToast("参数错误，或者参数不全，请检查！");
                break;
            case 1000003:
                dismissDialog();
                showToast("没有签名！");
                break;
            case 1000004:
                dismissDialog();
                showToast("记录没有找到，数据不存在！");
                break;
            case 1000005:
                dismissDialog();
                showToast("登录信息已过期，请重新登录");
                logoutAndGoLogin();
                break;
            case 1000006:
                dismissDialog();
                showToast("登录信息已过期，请重新登录");
                logoutAndGoLogin();
                break;
            case 1000007:
                // Guarded because getString needs the fragment to be attached. The other cases
                // call showToast without this check.
                if (isAdded()) {
                    dismissDialog();
                    showToast(getString(R.string.base_no_network));
                }
                break;
            // msg.obj must be a NotifyInfo here, or the cast throws ClassCastException.
            case 1111111:
                dismissDialog();
                openMainWithNotify((NotifyInfo) msg.obj);
                break;
            case 2222222:
                dismissDialog();
                openMainWithNotify((NotifyInfo) msg.obj);
                break;
            case 268435459: {
                dismissDialog();
                showToast("用户未登陆");
                logoutAndGoLogin();
            }
            // The break sits after the block's closing brace but is still inside this case, so
            // control does not fall through.
            break;
        }
    }

    public void showDialog(String text) {
        // The text is used only when the dialog is created. An existing dialog keeps its old
        // title.
        if (loadingDialog == null) {
            loadingDialog = createDialog(text);
        }

        loadingDialog.show();
    }

    protected void setAutoDismiss(boolean autoDismiss) {
        this.dismissOnMessage = autoDismiss;
    }


    public LoadingDialog createDialog(String text) {
        final LoadingDialog dialog = new LoadingDialog(getDialogContext());
        // Touching outside does not close the dialog, so it stays up until dismissDialog is
        // called.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(text);
        return dialog;
    }

    /**
     * 记录统计事件
     *
     * @param event 事件名
     * @param label 标签，可为空
     */
    protected void recordEvent(String event, String label) {
        StatisFacade.trackEvent(event, label);
    }

    protected void recordAction(String event) {
        recordEvent(event, null);
    }
    
    @Override
    protected void initViews() {

    }

    /**
     * 返回处理，默认无操作
     */
    public void onBack() {
    }

    public void startStats() {
        StatisFacade.onPageStart(this, getContext());
    }


    public void dismissDialog() {
        // The reference is cleared only if the dialog was showing. A created but hidden dialog is
        // kept and reused.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void stopStats() {
        StatisFacade.onPause(getContext());
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(tag, getClass().getName() + ">>pause");
        stopStats();
        // This is a static value shared by all these fragments and is overwritten on every pause.
        AppState.lastTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, getClass().getName() + ">>resume");
        startStats();
        /** 跳入前台 */
        if (AppState.lastTime != 0)
            if ((System.currentTimeMillis() - AppState.lastTime) / (1000 * 60) >= 15) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", true);
                UiUtils.startActivitySafely(getActivity(), InitActivity.class, bundle, false);
            }
    }
}
