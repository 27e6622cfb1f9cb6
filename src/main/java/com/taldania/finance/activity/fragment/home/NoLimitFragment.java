/*
 * Shows the home-screen page for a user with no available limit: a tip, a link to the rate
 * calculator, a refresh button and an advert banner. onCreateView inflates and binds the layout
 * once. onResume reloads the adverts on every resume, and onDestroy stops their auto-scroll.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldania.finance.R;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AdvertisementRelativeLayout;
import com.taldania.finance.view.AffirmDialog;

public class NoLimitFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 所在Activity
     */
    private Activity activity;
    /**
     * 图片广告
     */
    private AdvertisementRelativeLayout adView;

    /**
     * 初始化界面
     */
    private void bindViews() {
        rootView.findViewById(R.id.iv_nolimit_top).setOnClickListener(this);
        rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
        rootView.findViewById(R.id.tv_no_limit_refresh).setOnClickListener(this);
        adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_home);
    }

    private void initData() {
    }

    /**
     * 显示提示
     */
    private void showLimitTip() {
        // The dialog is held in a final local so the anonymous OK listener can capture it and
        // dismiss it.
        final AffirmDialog affirmDialog = new AffirmDialog(activity);
        affirmDialog.setMessageText(getString(R.string.no_limit_dialog_tip));
        affirmDialog.setMessageGravity(Gravity.LEFT);
        affirmDialog.setCancelable(true);
        affirmDialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                affirmDialog.dismiss();
            }
        });
        affirmDialog.show();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nolimit_top:
                showLimitTip();
                break;
            case R.id.tv_go_calculator:
                // The URL is read from ConfigStore on each click, so a changed config value takes
                // effect without recreating the fragment.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                bundle.putString("url", ConfigStore.getString("rate_calculate_url"));
                UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);

                break;
            case R.id.tv_no_limit_refresh:
                // Refresh reloads nothing here. It only sends the home update broadcast with the
                // value 3, the same call the overdue page makes after a successful result.
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
                break;
            default:
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is removed from its old parent before reuse. The
        // instanceof test also skips the case where the parent is null.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_nolimit, null);
            bindViews();
            initData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null only when no view was ever created, so this check lets onDestroy run even
        // if bindViews never did.
        if (adView != null) {
            adView.pauseAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are refreshed on every resume. adView is set in bindViews, which runs on the first
        // onCreateView.
        adView.refreshMsgs();
    }
}
