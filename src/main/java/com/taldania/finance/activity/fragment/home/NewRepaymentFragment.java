/*
 * Shows the current-instalment repayment page of the home screen from the inherited
 * homeStatusInfo: the amount due, the due time, the period and the repayment bank card.
 * onCreateView inflates and binds the layout once, then may offer a comment dialog; later calls
 * reuse the cached view. Clicks open the settle-all page from showNextMap, the progress page or
 * the bank-card editor. Returning from the editor with success reloads the stored card and
 * rebinds.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.helper.DialogHelper;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.BankCardUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;

/**
 * 新版还款页面
 */
public class NewRepaymentFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 顶部提示文字
     */
    private TextView topStatusText;
    /**
     * 还款金额
     */
    private TextView repayMoneyText;
    /**
     * 到期时间
     */
    private TextView dueTimeText;
    /**
     * 当前期数
     */
    private TextView currentPeriodText;
    /**
     * 银行Logo
     */
    private ImageView bankIcon;
    /**
     * 银行卡信息
     */
    private TextView bankInfoText;
    /**
     * 修改提款银行卡
     */
    private TextView modifyButton;
    /**
     * 所在Activity
     */
    private Activity activity;

    /**
     * 检测评论
     */
    private void checkComment() {
        // The comment dialog needs all three conditions: the IS_HOME_STATUS_COMMENT config flag
        // (true when unset), isComment equal to 1, and the IS_PUSH_PERMISSION_DIALOG_SHOW setting
        // false or unset.
        if (ConfigStore.getBoolean("IS_HOME_STATUS_COMMENT", true)) {
            if (homeStatusInfo != null && homeStatusInfo.isComment == 1 && !AppSettings.getInstance().getBoolean("IS_PUSH_PERMISSION_DIALOG_SHOW", false)) {
                DialogHelper.showCommentDialog(activity);
            }
        }
    }

    /**
     * 初始化界面
     */
    private void bindViews() {
        // Only the views that bindData writes to are stored. The progress and settle-all buttons
        // just get this fragment as their click listener, and onClick tells them apart by id.
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        //当前还款状态
        repayMoneyText = (TextView) rootView.findViewById(R.id.tv_repay_money);
        dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);
        currentPeriodText = (TextView) rootView.findViewById(R.id.tv_current_period);
        //银行信息
        bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
        bankInfoText = (TextView) rootView.findViewById(R.id.tv_bank_info);
        modifyButton = (TextView) rootView.findViewById(R.id.tv_modify);
        modifyButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_repaynent_all_money).setOnClickListener(this);
    }

    /**
     * 格式化数据
     */
    private void bindData() {
        // There is no stored fallback here, unlike the overdue page. When homeStatusInfo is null,
        // the views keep their layout defaults.
        if (homeStatusInfo != null) {
            // repaytime is formatted with the yyyy-MM-dd HH:mm:ss pattern. The period string takes
            // repayperiod and then periodnum as its two format arguments, in that order.
            dueTimeText.setText(DateUtils.formatDate(homeStatusInfo.repayment.repaytime, "yyyy-MM-dd HH:mm:ss"));
            repayMoneyText.setText(StringUtils.formatMoney(homeStatusInfo.repayment.nowrepayamount));
            String periodVal = String.format(NewRepaymentFragment.this.getString(R.string.new_repayment_current_period_val), homeStatusInfo.repayment.repayperiod, homeStatusInfo.repayment.periodnum);
            currentPeriodText.setText(periodVal);
            if (StringUtils.isNotEmpty(homeStatusInfo.repayment.bankLogo)) {
                ImageLoader.getInstance().loadImage(activity, homeStatusInfo.repayment.bankLogo, bankIcon, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig);
            }
            // Only the last four characters of the number are shown. For example, 1234567890 gives
            // the bank name followed by (尾号7890), using ASCII brackets on this page. An empty
            // number leaves the earlier label in place.
            if (StringUtils.isNotEmpty(homeStatusInfo.repayment.bankkNumber)) {
                String bankkNumber = StringUtils.substringFrom(homeStatusInfo.repayment.bankkNumber, homeStatusInfo.repayment.bankkNumber.length() - 4);
                String bankLabel = homeStatusInfo.repayment.bankName.concat("(尾号").concat(bankkNumber).concat(")");
                bankInfoText.setText(bankLabel);
            }
        }

    }

    /**
     * Copies the locally stored card into the repayment fields and rebinds the page. Nothing
     * happens when no card is found.
     */
    private void updateBankCard() {
        BankUserRrecord card = BankCardUtils.findBankCard();
        if (card != null) {
            this.homeStatusInfo.repayment.bankName = card.bankName;
            this.homeStatusInfo.repayment.bankkNumber = card.bankNumber;
            this.homeStatusInfo.repayment.bankLogo = card.bankLogo;
            bindData();
        }
    }

    private void openArchives() {
        // 1000 is the value onActivityResult matches to recognise the return from
        // ArchivesActivity.
        FragmentFactory.openActivityForResult(activity, ArchivesActivity.class, 101, 1000);
    }

    /**
     * No messages are handled, and the superclass handler is not called.
     */
    @Override
    protected void onMessage(Message msg) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with non-null data whose isSuccess extra is true reloads the card through
        // updateBankCard. Other results change nothing.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("isSuccess", false)) {
                    this.updateBankCard();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repaynent_all_money:
                /** 点击全部结清 */
                if (homeStatusInfo.showNextMap != null) {
                    HomeStatusInfo.ShowNext oneClearUrl = homeStatusInfo.showNextMap.get("hoem_one_clear_url");
                    if (oneClearUrl == null) {
                        break;
                    }
                    if (oneClearUrl.type == 1) {//内链
                        AppSettings.getInstance().put("repaymentId", homeStatusInfo.repayment.repaymentID);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", oneClearUrl.url);
                        bundle.putString("title", StringUtils.isEmpty(oneClearUrl.title) ? activity.getString(R.string.base_repayment_all_money) : oneClearUrl.title);
                        UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                    } else { //外链
                        UiUtils.openUrl(activity, oneClearUrl.url);
                    }
                }
                recordAction("AE00199");
                break;
            case R.id.tv_view_progress://查看融资进度
                Bundle bundle = new Bundle();
                // Unlike the overdue page, this page passes the repayment ID along with the home
                // status.
                bundle.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
                bundle.putInt("homeStatus", homeStatusInfo.status);
                FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class, 22, bundle);
                recordAction("AE00196");
                break;
            case R.id.tv_modify://修改银行信息
                openArchives();
                recordAction("AE00197");
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding and the comment check run only on the first call, so the dialog is
        // offered at most once per fragment instance. Later calls detach the cached view from its
        // old parent, since a View can have only one parent.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_new_repayment, null);
            bindViews();
            bindData();
            checkComment();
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
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
