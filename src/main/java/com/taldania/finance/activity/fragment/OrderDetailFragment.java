package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.user.data.BillDetailResult;
import com.taldania.finance.business.bill.BillDetailManager;
import com.taldania.finance.business.bill.BillDynaManager;
import com.taldania.finance.model.BillInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.ViewUtils;
import com.taldania.finance.view.NoNetRefreshView;

/**
 * Shows the details of one bill, loaded by the "id" intent extra. When closed, it returns an
 * isRepayment flag to the calling activity.
 */
public class OrderDetailFragment extends BasicFragment implements View.OnClickListener {
    private BillDynaManager dynaRequester;
    private BillDetailManager billRequester;
    private String billId;
    private String billNo;
    private Activity activity;
    private View rootView;
    private TextView borrowTimeText;
    private TextView totalMoneyText;
    private TextView overdueFineText;
    private TextView repaymentTimeText;
    private TextView purposeText;
    private ImageView topStatusImage;
    private TextView topDescText;
    private TextView topMoneyText;
    private NoNetRefreshView errorView;
    private TextView feeAmountText;
    private RelativeLayout serviceChargeLayout;
    private View serviceChargeDivider;
    private int status = -1;
    private View overdueFineLayout;
    private boolean isRepayment = false;

    /**
     * Reads from activity, so activity must already be set. onCreateView assigns it before calling
     * this.
     */
    void loadBillId() {
        billId = activity.getIntent().getStringExtra("id");
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Handles the bill detail result. A non-200 retcode shows the server message and returns
        // before the shared errorView.stopLoading() at the end.
        if (msg.what == 536870935) {
            BillDetailResult result = (BillDetailResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
                return;
            }
            // 请求账单详情成功
            ViewUtils.setViewVisibility(activity, View.GONE);
            showBill(result.billInfo);
            dismissDialog();
            errorView.setVisibility(View.GONE);
            rootView.findViewById(R.id.fragment_order_detail_scrollview).setVisibility(View.VISIBLE);
        } else if (msg.what == 536870936) {
            // 请求数据失败
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
        } else if (msg.what == 1048579) {
            // On success the bill is requested again to refresh the shown state. This reload
            // passes false, so no new progress dialog is opened.
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                // 错误处理
                showToast(result.msg);
                return;
            }
            isRepayment = true;
            requestBill(false);
            errorView.setVisibility(View.GONE);
            rootView.findViewById(R.id.fragment_order_detail_scrollview).setVisibility(View.VISIBLE);
        } else if (msg.what == 1048580) {
            showToastResource(R.string.base_server_error_tip);
            dismissDialog();
        } else if (msg.what == 1000007) {
            errorView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.fragment_order_detail_scrollview).setVisibility(View.GONE);
        }
        // Runs for every message code, including unknown ones. It is skipped only by the early
        // returns above.
        errorView.stopLoading();
    }

    /**
     * A null billInfo leaves every view unchanged. Rows made visible here are never hidden again
     * by this method, so they stay visible across later refreshes.
     */
    void showBill(BillInfo billInfo) {
        if (billInfo != null) {
            // 账单编号
            this.billNo = billInfo.billNo;
            /**
             * 设置顶部的账单展示
             */
            topMoneyText.setText(StringUtils.formatMoney(billInfo.amount));
            //借款时间
            String borrowTime = DateUtils.formatDate(billInfo.borrowTime, "yyyy-MM-dd HH:mm:ss");
            borrowTimeText.setText(borrowTime);
            //还款总额
            totalMoneyText.setText(StringUtils.formatMoney(billInfo.totalAmount));
            //应还时间
            String repaymentTime = DateUtils.formatDate(billInfo.repaymentTime, "yyyy-MM-dd HH:mm:ss");
            repaymentTimeText.setText(repaymentTime);
            //借款用途
            purposeText.setText(billInfo.purpose);
            // 账单状态
            status = billInfo.status;
            // Statuses 0, 3 and 9 show the service charge row only when the fee is unpaid and its
            // amount is non-zero.
            if (status == 0) {
                topDescText.setText(R.string.bill_detail_borrow_agin_top_text);
                topStatusImage.setImageResource(R.mipmap.ic_stamp_white);
                //手续费
                if (!billInfo.feePaid) {
                    // This is an exact comparison with 0.0, so any non-zero amount shows the row.
                    if (billInfo.feeAmount != 0.0) {
                        String feeAmount = StringUtils.formatMoney(billInfo.feeAmount);
                        feeAmountText.setText(feeAmount);
                        serviceChargeLayout.setVisibility(View.VISIBLE);
                        serviceChargeDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
            //还款处理中
            else if (status == 1) {
                String cardCompanyType;
                String cardNo = billInfo.cardNo;
                // cardNo must not be null here. The start index is length - 4; for example, a
                // 10-character number gives index 6, which keeps the last four characters.
                int length = cardNo.length();
                // 截取卡号尾号
                cardNo = StringUtils.substringFrom(cardNo, length - 4);
                cardCompanyType = billInfo.bankName + "（尾号:" + cardNo + "）还款处理中";

                topDescText.setText(cardCompanyType);
                topStatusImage.setImageResource(R.mipmap.ic_stamp_whi);

            }
            else if (status == 2) {
                topDescText.setText(R.string.bill_detail_borrow_agin_top_text);
                topStatusImage.setImageResource(R.mipmap.ic_stamp_gre);
            }
            else if (status == 3) {
                topDescText.setText(R.string.bill_detail_borrow_agin_top_text);
                topStatusImage.setImageResource(R.mipmap.ic_stamp_white);
                //手续费
                if (!billInfo.feePaid) {
                    if (billInfo.feeAmount != 0.0) {
                        String feeAmount = StringUtils.formatMoney(billInfo.feeAmount);
                        feeAmountText.setText(feeAmount);
                        serviceChargeLayout.setVisibility(View.VISIBLE);
                        serviceChargeDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
            //逾期中
            else if (status == 9) {
                // Only status 9 shows the overdue fine row. bindViews hides it.
                overdueFineText.setText(StringUtils.formatMoney(billInfo.overdueFine));
                overdueFineLayout.setVisibility(View.VISIBLE);
                topDescText.setText(R.string.bill_detail_overdue_top_text);
                topStatusImage.setImageResource(R.mipmap.ic_stamp_red);
                //手续费
                if (!billInfo.feePaid) {
                    if (billInfo.feeAmount != 0.0) {
                        String feeAmount = StringUtils.formatMoney(billInfo.feeAmount);
                        feeAmountText.setText(feeAmount);
                        serviceChargeLayout.setVisibility(View.VISIBLE);
                        serviceChargeDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Must run after rootView is inflated. It hides the overdue fine and service charge rows, and
     * showBill only ever makes them visible.
     */
    void bindViews() {
        //错误页面刷新初始化
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);

        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.bill_detail_title);

        topStatusImage = (ImageView) rootView.findViewById(R.id.iv_top_status);
        topDescText = (TextView) rootView.findViewById(R.id.tv_top_desc);
        topMoneyText = (TextView) rootView.findViewById(R.id.tv_top_money);

        //借款时间
        borrowTimeText = (TextView) rootView.findViewById(R.id.tv_bill_detail_borrow_datatime);
        //还款总额
        totalMoneyText = (TextView) rootView.findViewById(R.id.tv_bill_detail_repayment_totle_money);
        //应还时间
        repaymentTimeText = (TextView) rootView.findViewById(R.id.tv_bill_detail_repayment_datetime);
        //借款用途
        purposeText = (TextView) rootView.findViewById(R.id.tv_bill_detail_purpose);

        //逾期金额部分
        overdueFineLayout = rootView.findViewById(R.id.line_ovdrdue_fine_layout);
        overdueFineText = (TextView) rootView.findViewById(R.id.tv_bill_detail_overdue_fine_money);
        overdueFineLayout.setVisibility(View.GONE);

        //手续费
        feeAmountText = (TextView) rootView.findViewById(R.id.tv_bill_detail_repayment_feeamount);
        serviceChargeLayout = (RelativeLayout) rootView.findViewById(R.id.tv_bill_detail_repayment_service_charge_rl);
        serviceChargeDivider = rootView.findViewById(R.id.service_charge_rl_view);
        serviceChargeLayout.setVisibility(View.GONE);
        serviceChargeDivider.setVisibility(View.GONE);
    }

    /**
     * 请求账单详情
     *
     * @param showProgressDialog 是否显示加载对话框
     */
    void requestBill(boolean showProgressDialog) {
        // The dialog is optional; the refresh after a successful action result passes false.
        if (showProgressDialog) {
            showDialogRes(R.string.base_dialog_text_request);
        }
        billRequester.requestBillDetail(billId);
    }

    /**
     * 结束页面，并返回是否已还款
     */
    void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isRepayment", isRepayment);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onBack() {
        // 点击了返回按钮
        finishWithResult();
    }

    @Override
    protected void initViews() {
        billRequester = ServiceRegistry.get(BillDetailManager.class);
        dynaRequester = ServiceRegistry.get(BillDynaManager.class);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in the fragment, so the bill id is read, the views are bound and the
        // bill is requested only on the first call. Later calls reuse the same view and its loaded
        // bill.
        if (rootView == null) {
            activity = getActivity();
            // Inflated without a parent; the caller attaches the returned view to its container.
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_detail, null);
            loadBillId();
            bindViews();
            requestBill(true);
        } else {
            // 复用已创建的View时，先从旧的父容器中移除
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // A view can have only one parent, and adding it to a new container while it is
                // still attached throws.
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finishWithResult();
                break;
            // The error view switches to its loading state first. onMessage then calls
            // stopLoading once a response message arrives.
            case R.id.click_to_reload:
                // 点击了重新加载
                errorView.startLoading();
                // 重新加载
                requestBill(true);
                break;
            default:
                break;
        }
    }
}
