/*
 * Shows the overdue-repayment page of the home screen from the inherited homeStatusInfo, or from a
 * copy stored in AppSettings under HOME_STATUS_INFO when that is null. onCreateView inflates the
 * layout once and keeps it in rootView. bindViews looks up the views and registers this fragment
 * as their click listener, and bindData then fills them, so bindViews must run first. Clicks open
 * the repayment or settle-all pages named in showNextMap, the progress page or the bank-card
 * editor, and record statistics tagged with statsPage. Returning from the card editor with success
 * reloads the stored card and binds again.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.BankCardUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;
import com.evsania.statissdk.tracking.StatisFacade;

/**
 * 新版逾期页面
 */
public class NewOverdueFragment extends BaseHomeFragment implements View.OnClickListener {
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 逾期服务类
     */
    private LoanView overdueService;
    /**
     * 顶部状态
     */
    private TextView topStatusText;
    /**
     * 提示文字
     */
    private TextView overdueErrorTips;
    /**
     * 还款金额
     */
    private TextView accountMoneyText;
    /**
     * 分期期数
     */
    private TextView overdueByStagesText;
    /**
     * 银行logo
     */
    private ImageView bankIcon;
    /**
     * 银行信息
     */
    private TextView bankInfoText;
    /**
     * 修改银行按钮
     */
    private TextView modifyButton;
    /**
     * 所在Activity
     */
    private Activity activity;
    /**
     * 逾期提示框
     */
    private AffirmCancelDialog dialog;
    /**
     * 统计页面
     */
    private String statsPage;
    /**
     * 银行卡账号
     */
    private String bankNumber;
    /**
     * 银行名字
     */
    private String bankName;

    /**
     * 初始化界面
     */
    private void bindViews() {
        // Only the views that bindData writes to are kept in fields. The progress, repayment and
        // settle-all buttons are looked up just to attach this fragment as their listener, and
        // onClick tells them apart by id.
        topStatusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
        overdueErrorTips = (TextView) rootView.findViewById(R.id.tv_overdue_error_tips);
        accountMoneyText = (TextView) rootView.findViewById(R.id.tv_account_money);
        overdueByStagesText = (TextView) rootView.findViewById(R.id.tv_overdue_by_stages);
        bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);
        bankInfoText = (TextView) rootView.findViewById(R.id.tv_bank_info);
        modifyButton = (TextView) rootView.findViewById(R.id.tv_modify);
        modifyButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);
        rootView.findViewById(R.id.tv_repaynent_all_money).setOnClickListener(this);
    }

    /**
     * 格式化界面
     */
    private void bindData() {
        // The stored copy is removed right after it is read, so it serves only one creation. Later
        // calls, such as the one from updateBankCard, rely on homeStatusInfo already being set.
        if (homeStatusInfo == null) {
            homeStatusInfo = AppSettings.getInstance().getObject("HOME_STATUS_INFO", HomeStatusInfo.class);
            AppSettings.getInstance().remove("HOME_STATUS_INFO");
        }

        // With no status from either source the page cannot be drawn, so a dialog is shown and the
        // host activity is finished instead of filling the views.
        if (homeStatusInfo == null) {
            showDialog("参数丢失");
            activity.finish();
        } else {
            // diffcount may be negative, so its absolute value is used. For example, -3 becomes 3
            // and selects the first label, while -12 becomes 12 and is inserted in red into the
            // second label's format string.
            int diffday = homeStatusInfo.repayment.diffcount;
            diffday = (diffday < 0) ? -diffday : diffday;
            String textTips;
            if (diffday <= 5) {
                textTips = this.getString(R.string.new_overdue_status_lable_1);
            } else {
                textTips = String.format(this.getString(R.string.new_overdue_status_lable_2), "<font color='red'>" + diffday + "</font>");
            }

            topStatusText.setText(Html.fromHtml(textTips));

            accountMoneyText.setText(StringUtils.formatMoney(homeStatusInfo.repayment.surplusAmount));
            overdueByStagesText.setText("共" + homeStatusInfo.repayment.periodnum + "期");
            bankNumber = homeStatusInfo.repayment.bankkNumber;
            bankName = homeStatusInfo.repayment.bankName;

            if (!StringUtils.isEmpty(bankNumber)) {
                // Only the last four characters are shown. A number of 1234567890 gives 7890, so
                // the text becomes the bank name followed by （尾号7890）. An empty number leaves the
                // previous label unchanged.
                String number = StringUtils.substringFrom(bankNumber, bankNumber.length() - 4);
                String bankLabel = bankName.concat("（尾号").concat(number).concat("）");
                bankInfoText.setText(bankLabel);
            }

            if (StringUtils.isNotEmpty(homeStatusInfo.repayment.bankLogo)) {
                ImageLoader.getInstance().loadImage(activity, homeStatusInfo.repayment.bankLogo, bankIcon, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig);
            }

            // errormsgAll only decides whether the failure banner is shown. Its own text is never
            // displayed; only the A, B and C parts built below are.
            if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgAll)) {
                // statsPage feeds startStats and the recorded events. It stays null until
                // bindData reaches one of these two branches.
                statsPage = "逾期还款失败";
                // The five non-breaking spaces survive Html.fromHtml as a leading indent, where
                // plain spaces would be collapsed.
                StringBuilder builder = new StringBuilder("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

                // Each part is added only when present: A in grey, B in red, C in grey. B gets a
                // full-width comma inside its red tag only when C follows, so with only A and C
                // the text is grey A then grey C, with no comma.
                if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgA)) {
                    builder.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgA).append("</font>");
                }
                if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgB)) {
                    builder.append("<font color='#f04141'>").append(homeStatusInfo.repayment.errormsgB);
                    if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgC)) {
                        builder.append("，").append("</font>");
                    } else
                        builder.append("</font>");
                }

                if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgC)) {
                    builder.append("<font color='#ababab'>").append(homeStatusInfo.repayment.errormsgC).append("</font>");
                }

                overdueErrorTips.setText(Html.fromHtml(builder.toString()));
                rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.VISIBLE);
                overdueErrorTips.setVisibility(View.VISIBLE);
            } else {
                statsPage = "逾期";
                overdueErrorTips.setVisibility(View.GONE);
                rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Because homeStatusInfo is already set by this point, the call to bindData does not read
     * AppSettings again. When no card is found, the page is left as it was.
     */
    private void updateBankCard() {
        BankUserRrecord card = BankCardUtils.findBankCard();
        if (card != null) {
            this.homeStatusInfo.repayment.bankName = card.bankName;
            this.homeStatusInfo.repayment.bankkNumber = card.bankNumber;
            this.homeStatusInfo.repayment.bankLogo = card.bankLogo;
            this.bindData();
        }
    }

    private void openArchives() {
        // 1000 is the same value onActivityResult checks to recognise the return from
        // ArchivesActivity.
        FragmentFactory.openActivityForResult(activity, ArchivesActivity.class, 101, 1000);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // Message 1048579 carries a DynaCommonResult. A retcode other than 200 shows the returned
        // msg as a toast, and 200 sends the home update broadcast with the value 3. Message
        // 1048580 shows the generic server error. Any other code is handled only by the superclass
        // call above.
        if (msg.what == 1048579) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            if (result.retcode != 200) {
                showToast(result.msg);
            } else {
                UiUtils.sendHomeUpdateBroadcast(activity, 3);
            }
        } else if (msg.what == 1048580) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    @Override
    protected void initViews() {
        overdueService = ServiceRegistry.get(LoanView.class);
    }

    @Override
    public void startStats() {
        StatisFacade.onPageStart(this, getContext(), statsPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from openArchives with RESULT_OK, non-null data and isSuccess set to true
        // refreshes the card. Any other result leaves the page as it is.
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

            case R.id.tv_repayment:  //还款
                // On a repayment day the home_overdue_url entry decides the target. Type 1 stores
                // repaymentID in AppSettings under repaymentId, then opens WebActivity with the
                // entry's URL and title, falling back to the default title when the title is
                // empty. Any other type opens the URL through UiUtils.openUrl. On other days the
                // server's content text, if any, is shown as a toast.
                if (homeStatusInfo.repayment.isDayRepayment) {
                    if (homeStatusInfo.showNextMap != null) {
                        HomeStatusInfo.ShowNext homeOverdueUrl = homeStatusInfo.showNextMap.get("home_overdue_url");
                        if (homeOverdueUrl == null) {
                            // This break leaves the switch, so a missing entry also skips the
                            // AE00203 event below. A null showNextMap still records it.
                            break;
                        }
                        if (homeOverdueUrl.type == 1) {//内链
                            AppSettings.getInstance().put("repaymentId", homeStatusInfo.repayment.repaymentID);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", homeOverdueUrl.url);
                            bundle.putString("title", StringUtils.isEmpty(homeOverdueUrl.title) ? activity.getString(R.string.overdue_repayment_web_title) : homeOverdueUrl.title);
                            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                        } else { //外链
                            UiUtils.openUrl(activity, homeOverdueUrl.url);
                        }
                    }
                } else if (StringUtils.isNotEmpty(homeStatusInfo.repayment.content)) {
                    showToast(homeStatusInfo.repayment.content);
                }

                recordEvent("AE00203", statsPage);
                break;
            case R.id.tv_view_progress: //查看融资进度
                Bundle bundle = new Bundle();
                bundle.putInt("homeStatus", homeStatusInfo.status);
                FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class, 22, bundle);
                recordEvent("AE00201", statsPage);
                break;
            case R.id.tv_repaynent_all_money: //全部结清
                if (homeStatusInfo.showNextMap != null) {
                    // Follows the same flow as the repayment button, but uses the homeoneclear2url
                    // entry and the settle-all title. As there, a missing entry breaks out before
                    // AE00204 is recorded.
                    HomeStatusInfo.ShowNext homeOneclear2Url = homeStatusInfo.showNextMap.get("homeoneclear2url");
                    if (homeOneclear2Url == null) {
                        break;
                    }
                    if (homeOneclear2Url.type == 1) {//内链
                        AppSettings.getInstance().put("repaymentId", homeStatusInfo.repayment.repaymentID);
                        Bundle webbundle = new Bundle();
                        webbundle.putString("url", homeOneclear2Url.url);
                        webbundle.putString("title", StringUtils.isEmpty(homeOneclear2Url.title) ? activity.getString(R.string.base_repayment_all_money) : homeOneclear2Url.title);
                        UiUtils.startActivitySafely(activity, WebActivity.class, webbundle, false);
                    } else { //外链
                        UiUtils.openUrl(activity, homeOneclear2Url.url);
                    }
                }
                recordAction("AE00204");

                break;
            case R.id.tv_modify: //修改银行信息
                openArchives();
                recordAction("AE00202");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only on the first call. Later calls reuse it and first
        // detach it from its old parent, because a View can have only one parent and adding it
        // again would fail.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_new_overdue, null);
            bindViews();
            bindData();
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
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
