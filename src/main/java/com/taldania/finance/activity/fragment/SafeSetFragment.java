/*
 * Security settings screen, with a back header and entries for the login password, a second
 * password and the mobile number, plus a logout button. onCreateView inflates and wires the views
 * once. On each resume the stored cashpass_flag and home_status config values decide whether the
 * second password entry is shown and which title it gets. Entry taps open SecurityActivity with a
 * numeric code per entry. Logout asks for confirmation and clears the session through the
 * AccountView service from initViews. After two seconds it logs the user out, finishes the
 * activity and sends a home update broadcast.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.account.AccountView;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.ItemEnterView;

/**
 * 安全设置界面
 */
public class SafeSetFragment extends BasicFragment implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    /**
     * Reused: it first points at the login password entry, then is reassigned to the second
     * password entry, which refreshPasswordItems changes.
     */
    private ItemEnterView itemEnter;
    private TextView logoutButton;
    /**
     * Set in initViews; logout needs it to clear the session.
     */
    private AccountView userService;

    /**
     * 初始化view
     */
    private void setupViews() {

        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) rootView.findViewById(R.id.header_title);
        titleView.setText(R.string.more_fragment_safe_title);

        itemEnter = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_login_pass);
        itemEnter.setOnClickListener(this);
        // A logged-in user with passwordflag 0 sees the set-password title instead of the layout's
        // default; the tap still opens SecurityActivity with 4.
        if (UserContext.isLoggedIn() && UserContext.getUser().passwordflag == 0) {
            itemEnter.setTitleText(getString(R.string.safe_fragment_set_login_pass));
        }

        // From here on itemEnter refers to the second password entry.
        itemEnter = (ItemEnterView) rootView.findViewById(R.id.iev_safe_fragment_change_use_pass);
        itemEnter.setOnClickListener(this);

        rootView.findViewById(R.id.iev_safe_fragment_change_mobile).setOnClickListener(this);
        logoutButton = (TextView) rootView.findViewById(R.id.tv_me_activity_login_out);
        logoutButton.setOnClickListener(this);
    }

    /**
     * 刷新密码显示项
     * 资金密码(用户)
     */
    private void refreshPasswordItems() {
        // The user branch wins when logged in with flag 1; otherwise home_status 6 gives the
        // non-user title; any other case hides the entry.
        int flag = ConfigStore.getInt("cashpass_flag", 0);
        if (UserContext.isLoggedIn() && flag == 1) {
            itemEnter.setTitleText(getString(R.string.safe_fragment_change_use_pass));
            itemEnter.setVisibility(View.VISIBLE);
        }
        //充值、提现密码(非用户)
        else if(ConfigStore.getInt("home_status")== 6){
            itemEnter.setTitleText(getString(R.string.drawings_password_fragment_title));
            itemEnter.setVisibility(View.VISIBLE);
        }
        else {
            itemEnter.setVisibility(View.GONE);
        }
    }

    /**
     * 显示退出对话框
     */
    private void showLogoutDialog() {
        // No dialog is built unless the fragment is attached.
        if (!isAdded()) {
            return;
        }
        final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
        dialog.setMessageText(activity.getString(R.string.login_out_dialog_message));
        dialog.setOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is closed before logout starts, which then shows its own progress
                // dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                logout();
            }
        });
        dialog.show();
    }

    /**
     * 注销退出
     */
    private void logout() {
        // The progress dialog covers the 2000 ms delay; clearSession runs at once, while the local
        // logout, finish and broadcast wait for the delayed runnable.
        showDialog("正在安全退出...");
        userService.clearSession();
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
                // Local logout and finish happen before the broadcast, which is sent with code 2
                // using the activity as context.
                UserContext.logout();
                activity.finish();
                UiUtils.sendHomeUpdateBroadcast(activity, 2);

            }
        }, 2000);
    }

    @Override
    public void onBack() {
        activity.finish();
    }


    @Override
    protected void initViews() {
        userService = ServiceRegistry.get(AccountView.class);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.header_back:
                onBack();
                recordAction("AE00052");
                break;
            case R.id.iev_safe_fragment_change_login_pass:
                // 修改登录密码
                FragmentFactory.openActivity(activity, SecurityActivity.class, 4);
                recordAction("AE00053");
                break;
            case R.id.iev_safe_fragment_change_use_pass:
                //用户-资金密码
                int flag = ConfigStore.getInt("cashpass_flag", 0);
                // Same rule as refreshPasswordItems, so the tap opens SecurityActivity with 20 or
                // 21 to match the title shown; when neither holds, only the action is recorded.
                if (UserContext.isLoggedIn() && flag == 1) {
                    FragmentFactory.openActivity(activity, SecurityActivity.class, 20);
                }
                //充值、提现密码(非用户)
                else if(ConfigStore.getInt("home_status")== 6){
                    FragmentFactory.openActivity(activity, SecurityActivity.class, 21);
                }
                recordAction("AE00054");
                break;
            case R.id.iev_safe_fragment_change_mobile:
                // Needs a current user; changephoneflag 1 blocks the change with a toast, and any
                // other value opens SecurityActivity with 5.
                int changePhoneFlag = UserContext.getUser().changephoneflag;
                if (changePhoneFlag == 1) {
                    showToast(getString(R.string.safe_fragment_change_phone_tips));
                } else {
                    FragmentFactory.openActivity(activity, SecurityActivity.class, 5);
                }
                recordAction("AE00055");
                break;
            case R.id.tv_me_activity_login_out:
                // 退出
                showLogoutDialog();
                recordAction("AE00056");
                break;
        }
    }

    /**
     * 界面初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once; later calls detach the cached view from its old parent and
        // return it.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_safe, null);
            setupViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Re-reads the config on every resume, not only when the view is created.
        super.onResume();
        refreshPasswordItems();
    }
}
