/*
 * Shows the home screen's failed-withdrawal state after a limit raise: it fills the status line
 * and the tip from homeStatusInfo.withDrawal and offers two links. The view is inflated and filled
 * once, then reused on later onCreateView calls. The drawings link sends a home update broadcast
 * and the progress link opens VerifyActivity, and each records its own action.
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
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;

/**
 * 首页已提额提现失败Fragment
 */
public class WithDrawFailFragment extends BaseHomeFragment implements
        View.OnClickListener {

    private Activity mActivity;

    private View mRootView;

    private TextView mTvTopStatus, mTvDrawFailTip;

    /**
     * 初始化view
     */
    private void findViews() {
        mTvTopStatus = (TextView) mRootView.findViewById(R.id.tv_top_status);
        mTvDrawFailTip = (TextView) mRootView.findViewById(R.id.tv_drawfail_tip);

        mRootView.findViewById(R.id.tv_drawings).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
    }

    /**
     * 填充信息
     */
    private void fillInfo() {
        // Each text is replaced only when the server sent a non-empty value; otherwise the
        // layout's default text stays.
        if (StringUtils.isNotEmpty(homeStatusInfo.withDrawal.errormsg)) {
            this.mTvTopStatus.setText(homeStatusInfo.withDrawal.errormsg);
        }
        if (StringUtils.isNotEmpty(homeStatusInfo.withDrawal.withdrawfailtip)) {
            this.mTvDrawFailTip.setText(homeStatusInfo.withDrawal.withdrawfailtip);
        }

    }

    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.tv_drawings) {
            // Sends the same broadcast value as the fee-finished fragment's limit link.
            UiUtils.sendHomeUpdateBroadcast(mActivity, 3);
            recordAction("AE00155");
        } else if (id == R.id.tv_view_progress) {
            FragmentFactory.openActivity(mActivity, VerifyActivity.class, 22);
            recordAction("AE00154");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and filling happen only on the first call, so later data changes are not shown
        // on reuse.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView = mActivity.getLayoutInflater().inflate(
                    R.layout.fragment_drawfail, null);
            findViews();
            fillInfo();
        } else {
            // A View can have only one parent, so the cached root is detached before it is
            // returned.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

}
