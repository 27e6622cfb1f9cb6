/*
 * Shows the progress of a withdrawal or the finished repayment state, chosen once when the view is
 * first created. Status 9 fills the in-progress view from withDrawalIng. Status 10 shows the
 * repayment from repayment only when the is_show_apply_drawings_fragment config flag is true;
 * otherwise it caches the status and broadcasts a home update with code 3. The inflated root view
 * is cached in rootView and reused, so bindViews and the fill methods run only on the first
 * onCreateView. Both fill methods tag the service-charge icon (1 for in-progress, 2 for
 * repayment), and onClick reads that tag to choose between the fee dialog and the rate-calculation
 * web page.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmDialog;

/*
 * 进度查看fragment
 */
public class DrawingsProgressFragment extends BaseHomeFragment implements OnClickListener {
    /**
     * Captured from getActivity() on the first onCreateView and used as the context for dialogs,
     * activity launches and broadcasts.
     */
    private Activity activity;
    /**
     * Cached inflated layout. Non-null means bindViews has already run, so later onCreateView
     * calls only detach and return it.
     */
    private View rootView;

    private ImageView statusIcon;
    private TextView statusText, viewProgressButton;
    private TextView accountMoneyText, accountBankText, dueTimeText, moneyTypeText;

    private View serviceChargeLayout;
    private TextView serviceChargeText;
    private TextView freeAmountText;// 服务抵扣金额
    private ImageView serviceChargeIcon;

    /**
     * A successful fee deduction hides both the failure text and the right-side view. A failed one
     * puts the failure string in the text and shows the right-side view. The text view's
     * visibility is not changed in the failure branch.
     */
    private void updateServiceCharge(boolean isSuccess) {
        if (isSuccess) {
            serviceChargeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.GONE);
        } else {
            serviceChargeText.setText(getString(R.string.deduction_service_fail));
            rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.VISIBLE);

        }
    }

    /**
     * Must run before any fill method, because those methods write to the fields assigned here.
     * Inflating a layout without one of these ids would throw on the casts or on the
     * setOnClickListener calls.
     */
    private void bindViews() {
        statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
        viewProgressButton = (TextView) rootView.findViewById(R.id.tv_view_progress);
        viewProgressButton.setOnClickListener(this);

        accountMoneyText = (TextView) rootView.findViewById(R.id.tv_account_money);
        accountBankText = (TextView) rootView.findViewById(R.id.tv_account_bank);
        dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);
        moneyTypeText = (TextView) rootView.findViewById(R.id.tv_money_type);

        rootView.findViewById(R.id.tv_drawings_i_know).setOnClickListener(this);
        serviceChargeLayout = rootView.findViewById(R.id.service_charge_layout);
        serviceChargeText = (TextView) rootView.findViewById(R.id.tv_service_charge);
        // The whole service-charge block starts hidden. Only fillWithdrawalProgress and showRepayment
        // make it visible.
        serviceChargeLayout.setVisibility(View.GONE);
        serviceChargeIcon = (ImageView) rootView.findViewById(R.id.iv_service_charge);
        serviceChargeIcon.setOnClickListener(this);

        freeAmountText = (TextView) rootView.findViewById(R.id.tv_freeamount_money);
    }

    /**
     * Reached only when the icon tag is 2, which showRepayment sets after checking that repayment
     * is non-null. Both amounts are truncated to int before formatting, so an applyamount of
     * 1500.75 is shown as 1500.
     */
    private void showFeeDialog() {
        final AffirmDialog dialog = new AffirmDialog(activity);
        int str = R.string.deduction_service_success_tip;
        // The success tip is the default, and the failure tip replaces it only when
        // isSuccessFeeamount is false.
        if (!homeStatusInfo.repayment.isSuccessFeeamount) {
            str = R.string.deduction_service_fail_tip;
        }
        String content = String.format(getString(str),
                (int) homeStatusInfo.repayment.applyamount,
                (int) homeStatusInfo.repayment.feeamount);

        dialog.setMessageText(content);
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setCloseLeftVisible(false);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn), new OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when withDrawalIng is null, which leaves the views as bindViews left them. Tag
     * 1 makes a tap on the service-charge icon open the rate-calculation page instead of the fee
     * dialog.
     */
    void fillWithdrawalProgress() {
        if (homeStatusInfo.withDrawalIng != null) {
            statusIcon.setImageResource(R.mipmap.ic_dur_mon);

            setAccountTimeText(homeStatusInfo.withDrawalIng.expecttime, R.string.drawings_progress_account_time);

            moneyTypeText.setText(R.string.drawings_progress_account_money_lable);
            accountMoneyText.setText(StringUtils.formatAmount(homeStatusInfo.withDrawalIng.factamount));

            rootView.findViewById(R.id.rel_service_layout).setVisibility(View.VISIBLE);
            freeAmountText.setText(StringUtils.formatAmount(homeStatusInfo.withDrawalIng.feeamount));
            serviceChargeLayout.setVisibility(View.VISIBLE);
            serviceChargeText.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_service_charge_right).setVisibility(View.GONE);
            serviceChargeIcon.setTag(1);
            rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.GONE);

            setBankText(homeStatusInfo.withDrawalIng.bankkNumber, homeStatusInfo.withDrawalIng.bankName);

            String dueTime = DateUtils.formatDate(homeStatusInfo.withDrawalIng.repaytime, "yyyy-MM-dd HH:mm:ss");

            dueTimeText.setText(dueTime);
        }
    }

    /**
     * Drops the last three characters of time, so a 19-character value keeps its first 16. The
     * result is wrapped in a red font tag, substituted into the format string resource and
     * rendered through Html.fromHtml. An empty time leaves statusText unchanged.
     */
    void setAccountTimeText(String time, int format) {
        if (!StringUtils.isEmpty(time)) {
            String text = "<font color='red'>"
                    + StringUtils.substring(time, 0, time.length() - 3)
                    + "</font>";
            text = String.format(getString(format), text);
            statusText.setText(Html.fromHtml(text));
        }
    }

    /**
     * Keeps only the last four characters of the card number, so "6222001234" with bank name "X"
     * becomes "X (尾号:1234)". An empty number leaves the bank text unchanged.
     */
    void setBankText(String bankNumber, String bankName) {
        if (!StringUtils.isEmpty(bankNumber)) {
            bankNumber = StringUtils.substringFrom(bankNumber, bankNumber.length() - 4);
            String bank = bankName + " (尾号:" + bankNumber + ")";
            accountBankText.setText(bank);
        }
    }

    /**
     * 显示还款信息
     */
    void showRepayment() {
        if (homeStatusInfo.repayment != null) {
            statusIcon.setImageResource(R.mipmap.ic_dur_happy);
            setAccountTimeText(homeStatusInfo.repayment.expecttime, R.string.drawings_progress_account_time_finish);
            moneyTypeText.setText(R.string.drawings_progress_account_money_lable);
            accountMoneyText.setText(StringUtils.formatAmount(homeStatusInfo.repayment.applyamount));
            rootView.findViewById(R.id.tv_drawings_i_know).setVisibility(View.VISIBLE);

            freeAmountText.setText(StringUtils.formatAmount(homeStatusInfo.repayment.feeamount));

            setBankText(homeStatusInfo.repayment.bankkNumber, homeStatusInfo.repayment.bankName);

            String dueTime = DateUtils.formatDate(homeStatusInfo.repayment.repaytime, "yyyy-MM-dd HH:mm:ss");

            dueTimeText.setText(dueTime);

            TextView tvContent = ((TextView) rootView.findViewById(R.id.tv_content));
            tvContent.setText(R.string.drawings_progress_user_tips_3);
            rootView.findViewById(R.id.rel_service_layout).setVisibility(View.VISIBLE);
            serviceChargeLayout.setVisibility(View.VISIBLE);
            // Tag 2 routes a tap on the icon to showFeeDialog.
            serviceChargeIcon.setTag(2);
            updateServiceCharge(homeStatusInfo.repayment.isSuccessFeeamount);
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.tv_view_progress) {
            FragmentFactory.openActivity(activity, VerifyActivity.class, 22);
            recordAction("AE00152");
        } else if (id == R.id.tv_drawings_i_know) {
            // Caches the current status and sets the flag to false, so a later status-10 creation
            // broadcasts instead of showing this repayment again.
            AppSettings.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
            ConfigStore.put("is_show_apply_drawings_fragment", false);
            UiUtils.sendHomeUpdateBroadcast(activity, 3);
            recordAction("AE00153");
        } else if (id == R.id.iv_service_charge) {
            Object tag = serviceChargeIcon.getTag();
            // The tag is null until a fill method has run, and in that case a tap does nothing.
            // Any value other than 2, including 1, opens the rate-calculation page.
            if (tag != null && tag instanceof Integer) {
                if ((Integer) tag == 2) {
                    showFeeDialog();
                } else {
                    final Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.h5_rate_calculate_title));
                    bundle.putString("url", ConfigStore.getString("rate_calculate_url"));
                    UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                }
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The status branch runs only on the first creation. A status other than 9 or 10 leaves
        // the views unfilled.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(
                    R.layout.fragment_drawings_progress, null);
            bindViews();

            if (9 == homeStatusInfo.status) {
                fillWithdrawalProgress();
            } else if (10 == homeStatusInfo.status) {
                // The flag defaults to false. In that case the status is cached and the home
                // screen is asked to update with code 3 instead of showing the repayment.
                boolean isNoFirstDraw = ConfigStore.getBoolean("is_show_apply_drawings_fragment", false);
                if (isNoFirstDraw) {
                    showRepayment();
                } else {
                    AppSettings.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
                    UiUtils.sendHomeUpdateBroadcast(activity, 3);
                }

            }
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
