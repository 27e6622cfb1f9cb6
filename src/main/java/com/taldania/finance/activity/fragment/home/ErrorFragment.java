/*
 * Shows a home-screen error message with a reload button. A tap starts a spinning icon and, 1.5
 * seconds later, asks HomeService to fetch the home status. The reply arrives through onMessage,
 * which restores the error text and stops the spinner. When the reply carries a status other than
 * 14, it stores that status, sets the logged-in flag and starts MainActivity. The failure message
 * code, or an exception while handling the reply, shows the error state and a server-error toast.
 * reloadManager is set in initViews and must be set before a reload tap runs its delayed task.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.utils.UiUtils;

/**
 * Home界面错误重新加载提示
 */

public class ErrorFragment extends BaseHomeFragment implements OnClickListener {
    private Activity activity;
    private View rootView;
    private TextView titleText;
    private ImageView loadingIcon;
    private View reloadView;

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.title);
        reloadView = rootView.findViewById(R.id.click_to_reload);
        reloadView.setOnClickListener(this);

        loadingIcon = (ImageView) rootView.findViewById(R.id.load_iv);
    }

    /**
     * Rotates from 360 to 0 degrees around the icon's centre at 300 ms per turn and repeats with
     * no limit. Only showErrorState's clearAnimation stops it.
     */
    public void showLoading() {
        titleText.setText(R.string.base_dialog_text_loading);
        RotateAnimation anim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);
        anim.setRepeatCount(Animation.INFINITE);
        loadingIcon.startAnimation(anim);
    }

    /**
     * 处理消息
     */
    @Override
    protected void onMessage(final Message msg) {
        super.onMessage(msg);
        // The error text is restored first, so the spinner stops even when the reply is accepted
        // and MainActivity is started.
        if (msg.what == 1610612767) {
            try {
                showErrorState();
                HomeStatusInfo statusInfo = (HomeStatusInfo) msg.obj;
                if (statusInfo != null) {
                    AppSettings.getInstance().put("HOME_STATUS_INFO", statusInfo);
                }
                // Status 14 keeps the user on this screen. Any other status sets IS_HOME_LOGIN and
                // relaunches MainActivity.
                if (statusInfo.status != 14) {
                    AppSettings.getInstance().put("IS_HOME_LOGIN", true);
                    UiUtils.startActivitySafely(activity, MainActivity.class,
                            null, false);
                }
            } catch (Exception e) {
                showErrorState();
                showToastResource(R.string.base_server_error_tip);
            }
        } else if (msg.what == 1610612777) {
            showErrorState();
            showToastResource(R.string.base_server_error_tip);
        }
    }

    public void showErrorState() {
        titleText.setText(R.string.base_server_error_tip);
        loadingIcon.clearAnimation();
    }

    private HomeService reloadManager;

    @Override
    protected void initViews() {
        reloadManager = ServiceRegistry.get(HomeService.class);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.click_to_reload) {
            showLoading();
            // The fetch is posted 1500 ms later on the fragment's handler, so the loading
            // animation is visible first. Repeated taps each queue another fetch.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadManager.fetchHomeStatus(0, 0);
                }
            }, 1500);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Inflated once and cached, and later calls only detach the cached view from its old
        // parent before returning it.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(
                    R.layout.fragment_home_error, null);
            bindViews();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent，
            // 如果有parent需要从parent删除， 要不然会发生这个rootView已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
