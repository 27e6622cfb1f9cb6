/*
 * Shows the home screen state after the withdrawal service fee is finished: it displays the fee
 * from homeStatusInfo.withDrawal and offers two links. The view is inflated and filled once, then
 * reused on later onCreateView calls. One link opens VerifyActivity, and the other sends a home
 * update broadcast; each records its own action.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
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
 * 首页提现服务费完成Fragment
 */
public class ServiceFeeFinishedFragment extends BaseHomeFragment
        implements View.OnClickListener {

    private View mRootView;

    private Activity mActivity;

    private TextView mTvTopStatus, mTvServiceFeeMoney;

    /**
     * 初始化view
     */
    private void findViews() {
        mRootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        mTvTopStatus = (TextView) mRootView.findViewById(R.id.tv_top_status);
        mTvServiceFeeMoney = (TextView) mRootView.findViewById(R.id.tv_service_fee_money);
        // Both clickable links are routed to this fragment's onClick.
        mRootView.findViewById(R.id.tv_check_my_limit).setOnClickListener(this);
    }

    /**
     * 填充服务费
     */
    private void fillServiceFee() {
        // Without status data, the fee text keeps the layout's default value.
        if (homeStatusInfo == null) {
            return;
        }
        // formatMoney turns the numeric fee into display text.
        String feeamount = StringUtils.formatMoney(homeStatusInfo.withDrawal.feeamount);
        mTvServiceFeeMoney.setText(feeamount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and filling happen only on the first call; later calls detach the cached root
        // from its old parent and return it.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_service_fee_finished,
                    null);
            findViews();
            fillServiceFee();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                FragmentFactory.openActivity(mActivity, VerifyActivity.class, 22);
                recordAction("AE00166");
                break;
            case R.id.tv_check_my_limit:
                // Sends the same broadcast value as the withdraw-fail fragment's drawings link;
                // what happens next is decided by the receiver.
                UiUtils.sendHomeUpdateBroadcast(mActivity, 3);
                recordAction("AE00167");
                break;
            default:
                break;
        }
    }
}
