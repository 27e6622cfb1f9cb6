/*
 * Shows the home-screen page that asks the user to fill in basic information again, with a
 * progress button, an edit-info button and an advert banner. The layout is inflated and bound once
 * in onCreateView. onResume reloads the adverts, and onDestroy stops their auto-scroll.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.view.AdvertisementRelativeLayout;

/**
 * 重新补充基本信息
 */
public class OpenAcountAgainFragment extends BaseHomeFragment implements View.OnClickListener {

    /**
     * 根布局
     */
    private View rootView;
    /**
     * 顶部状态
     */
    private TextView topStatusText;
    /**
     * 查看进度
     */
    private TextView progressButton;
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
        // topStatusText and progressButton are kept as fields, but onClick tells clicks apart by
        // view id.
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        rootView.findViewById(R.id.tv_modify_baisc_info).setOnClickListener(this);
        progressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
        progressButton.setOnClickListener(this);
        adView = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
    }

    private void initData() {

    }

    /**
     * No messages are handled here, and the superclass handler is not called.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                // The progress page gets the borrow-detail title and 22 as its FragmentFactory
                // value. The edit button opens ArchivesActivity with 14 and no bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.progress_borrow_detail_title));
                FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class, 22, bundle);
                break;
            case R.id.tv_modify_baisc_info:
                FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the cached view and first detach it from its former parent, because a
        // View can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_account_again, null);
            bindViews();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment that is destroyed before its view was ever created.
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
