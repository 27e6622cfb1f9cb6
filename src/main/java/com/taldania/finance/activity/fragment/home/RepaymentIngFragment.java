/*
 * Shows the home screen's in-repayment state: a status line with the bank name and the account's
 * last four digits, plus the remaining amount, both read from the inherited homeStatusInfo. The
 * view is inflated and filled once in onCreateView, so later data changes do not reach it unless
 * the fragment is rebuilt. If the repayment data, bank name or account number is missing,
 * showEmptyRepayment runs instead and shows the same label with an empty tail and a zero amount.
 * Tapping the progress link opens VerifyActivity with the repayment ID and the home status.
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
 * 首页还款中Fragment
 */
public class RepaymentIngFragment extends BaseHomeFragment
        implements View.OnClickListener {

    /**
     * Set once in onCreateView and used later as the context for starting VerifyActivity.
     */
    private Activity mActivity;

    /**
     * Cached root view; a non-null value means the views are already bound and filled.
     */
    private View mRootView;

    private TextView mTvTopStatus, mTvAccountMoney;

    /**
     * 初始化view
     */
    private void bindViews() {
        mRootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        mTvTopStatus = (TextView) mRootView.findViewById(R.id.tv_top_status);
        mTvAccountMoney = (TextView) mRootView.findViewById(R.id.tv_account_money);
    }

    /**
     * 需要判断是否为空
     * 填充还款信息
     */
    private void fillRepaymentInfo() {
        if (homeStatusInfo == null || homeStatusInfo.repayment == null) {
            showEmptyRepayment();
            return;
        }
        String bankName = homeStatusInfo.repayment.bankName;
        String accountCode = homeStatusInfo.repayment.bankkNumber;
        // Both values must be non-empty; if either is blank, the placeholder is shown rather than
        // a half-filled label.
        if (StringUtils.isEmpty(bankName) || StringUtils.isEmpty(accountCode)) {
            showEmptyRepayment();
            return;
        }
        // Passes length minus 4 as the start index, so for a 16-character number the start is 12,
        // leaving the last four characters.
        accountCode = StringUtils.substringFrom(accountCode, accountCode.length() - 4);
        // The tail goes inside a red font tag, and Html.fromHtml below turns it into coloured
        // text. The label resource is used as a format string, with this HTML as its argument.
        String html = bankName + "（<font color='red'>" + "尾号" + accountCode + "</font>）";
        String label = String.format(getString(R.string.repayment_status_ing_lable), html);
        mTvTopStatus.setText(Html.fromHtml(label));
        // Shows repayment.surplusAmount, formatted as money.
        mTvAccountMoney.setText(StringUtils.formatMoney(homeStatusInfo.repayment.surplusAmount));
    }

    /**
     * 获取数据失败赋值方法
     */
    void showEmptyRepayment() {
        // The placeholder keeps the same label but has only the red marker and no digits, so the
        // layout looks the same as in the filled case.
        mTvTopStatus.setText(Html.fromHtml(
                String.format(getString(R.string.repayment_status_ing_lable), "<font color='red'>（尾号）</font>")));
        mTvAccountMoney.setText(StringUtils.formatMoney(0.0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates, binds and fills the view; later calls reuse the same tree
        // without refilling it.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_repayment_ing, null);
            bindViews();
            fillRepaymentInfo();
        } else {
            // A View can have only one parent, so the cached root is removed from its old
            // container before it is returned to be attached again.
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
                // Without repayment data the tap does nothing, because there would be no ID to
                // pass.
                if (homeStatusInfo != null && homeStatusInfo.repayment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
                    bundle.putInt("homeStatus", homeStatusInfo.status);
                    FragmentFactory.openActivityWithBundle(mActivity, VerifyActivity.class,
                            22, bundle);
                    recordAction("AE00159");
                }
                break;
            default:
                break;
        }
    }
}
