/*
 * Shows the home screen state where a service fee is being withheld: a status line with the bank
 * name and the account's last four digits, and the fee amount, taken from the inherited
 * homeStatusInfo. It reuses the in-repayment layout. Only when data is present does it replace the
 * amount caption with the withholding label and show feeamount instead of a balance. The view is
 * built and filled once, and later onCreateView calls return the same tree. Tapping the progress
 * link opens VerifyActivity with no extras.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;

/**
 * 首页代扣服务费还款中Fragment
 */
public class ServiceChargeRepaymentIngFragment extends BaseHomeFragment
        implements View.OnClickListener {

    private View mRootView;

    private Activity mActivity;

    private TextView mTvTopStatus, mTvAccountMoney, mTvRepaymentLabel;

    /**
     * 初始化view
     */
    private void findViews() {
        mRootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        mTvTopStatus = (TextView) mRootView.findViewById(R.id.tv_top_status);
        mTvAccountMoney = (TextView) mRootView.findViewById(R.id.tv_account_money);
        mTvRepaymentLabel = (TextView) mRootView.findViewById(R.id.tv_repayment_lable);
    }

    /**
     * 需要判断是否为空
     * 填充还款信息
     */
    private void fillRepaymentInfo() {
        // With no data, the caption keeps the layout's default, the amount shows zero, and the
        // tail marker is orange.
        if (homeStatusInfo == null || homeStatusInfo.repayment == null) {
            String html = getString(R.string.repaymenting_top_lable);
            String html1 = String.format(html,
                    "<font color='#ff8200'>（尾号）</font>");
            mTvTopStatus.setText(Html.fromHtml(html1));
            mTvAccountMoney.setText(StringUtils.formatMoney(0.0));
            return;
        }
        String bankName = homeStatusInfo.repayment.bankName;
        String accountCode = homeStatusInfo.repayment.bankkNumber;
        // Only a null number is handled here: it leaves an empty tail. A present number is cut
        // from index length minus 4, and bankName is used as it is.
        accountCode = accountCode == null ? "" : StringUtils.substringFrom(accountCode, accountCode.length() - 4);
        String html = bankName + "（<font color='red'>" + "尾号" + accountCode + "</font>）";
        // The label resource is the format string, and the HTML is its argument.
        html = String.format(getString(R.string.repaymenting_top_lable), html);
        mTvTopStatus.setText(Html.fromHtml(html));

        // Replaces the shared layout's caption so that the amount reads as the fee.
        mTvRepaymentLabel.setText(getString(R.string.deduction_service_repaying_lable));
        mTvAccountMoney.setText(StringUtils.formatMoney(homeStatusInfo.repayment.feeamount));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates and fills the view; later calls only detach the cached root and
        // return it.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_repayment_ing, null);
            findViews();
            fillRepaymentInfo();
        } else {
            // A View can have only one parent, so the cached root is removed from its previous
            // container first.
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
                // Unlike the in-repayment fragment, this passes no repayment ID and always opens
                // the page.
                FragmentFactory.openActivity(mActivity, VerifyActivity.class, 22);
                recordAction("AE00165");
                break;
            default:
                break;
        }
    }
}
