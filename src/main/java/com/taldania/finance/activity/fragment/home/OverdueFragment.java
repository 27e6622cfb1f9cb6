/*
 * Shows the home page for an overdue loan and lets the user start a repayment from it.
 * onCreateView inflates the layout once, then findViews caches the text views and updateView fills
 * them from the inherited homeStatusInfo. The repay button opens a confirmation dialog, and its OK
 * button calls repayLoan on the LoanView that initViews fetched from ServiceRegistry. onMessage
 * handles two message codes: it shows a toast for a failed or server-error result, or sends a home
 * update broadcast when retcode is 200. The dialog field is shared so that onDestroy can dismiss
 * it.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;

/**
 * 逾期
 */
public class OverdueFragment extends BaseHomeFragment implements View.OnClickListener {

	/**
	 * Set from getActivity() on the first onCreateView and then used as the context for dialogs,
	 * broadcasts and activity launches.
	 */
	private Activity activity;
	// 当前页的根view
	private View rootView;

	private TextView accountMoneyText;
	private TextView overdueLoanMoneyText;
	private TextView lateFeesText;
	private TextView repayMoneyText;
	private TextView replayMoneyText;
	private TextView dueTimeText;
	private TextView bankCardText;
	private TextView errorTipsText;

	// 各种管理类
	private LoanView manager;

	/**
	 * Holds the most recent confirmation dialog so onDestroy can reach it; each repay click
	 * replaces it with a new one.
	 */
	private AffirmCancelDialog dialog;

	private TextView statusText;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Code 1048579 carries a DynaCommonResult in msg.obj. A retcode of 200 sends a home update
		// broadcast with argument 3, and any other retcode shows the server's msg as a toast.
		if (msg.what == 1048579) {
			DynaCommonResult res = (DynaCommonResult) msg.obj;
			if (res.retcode != 200) {
				showToast(res.msg);
			} else {
				UiUtils.sendHomeUpdateBroadcast(activity, 3);
			}
		} else if (msg.what == 1048580) {
			// Code 1048580 carries no result and only shows the generic server error string.
			showToastResource(R.string.base_server_error_tip);
		}
	}

	@Override
	protected void initViews() {
		// The dialog's OK button calls repayLoan on this manager, so it must be set before the
		// user can confirm.
		manager = ServiceRegistry.get(LoanView.class);
	}

	/**
	 * Finds views and attaches listeners. Call it after inflating
	 * rootView and before updateView, which writes into these fields.
	 */
	private void findViews() {
		
		statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

		accountMoneyText = (TextView) rootView.findViewById(R.id.tv_account_money);
		overdueLoanMoneyText = (TextView) rootView.findViewById(R.id.tv_overdue_loan_money);
		lateFeesText = (TextView) rootView.findViewById(R.id.tv_overdue_late_fees);
		repayMoneyText = (TextView) rootView.findViewById(R.id.tv_overdue_repay_money);

		replayMoneyText = (TextView) rootView.findViewById(R.id.tv_replay_money);

		dueTimeText = (TextView) rootView.findViewById(R.id.tv_overdue_due_time);
		bankCardText = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
		errorTipsText = (TextView) rootView.findViewById(R.id.tv_overdue_error_tips);
		rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_repayment:
			// 如果是当天还款
			if (homeStatusInfo.repayment.isDayRepayment) {
				showRepaymentDialog();
			} else {
				if (StringUtils.isNotEmpty(homeStatusInfo.repayment.content)) {
					showToast(homeStatusInfo.repayment.content);
				}
			}

			// The action is recorded on every tap, whether the dialog opened, a toast showed, or
			// nothing visible happened because content was empty.
			recordAction("AE00169");
			break;
		case R.id.tv_view_progress:
			Bundle bundle = new Bundle();
			// VerifyActivity receives the repayment ID and the raw home status code, and 22 is
			// passed through to FragmentFactory unchanged.
			bundle.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
			bundle.putInt("homeStatus", homeStatusInfo.status);
			FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class,
					22, bundle);
			recordAction("AE00168");
			break;
		default:
			break;
		}
	}

	private void updateView() {
			// diffcount can arrive negative or zero. It is made positive so that -3 shows as 3,
			// and 0 is raised to 1, so the page never reads zero days overdue.
			int dayCount = homeStatusInfo.repayment.diffcount;

			// 当前时间超过了还款时间
			String temp = getString(R.string.overdue_status_lable);

			if (dayCount < 0) {
				dayCount = -dayCount;
			}
			if (dayCount == 0) {
				dayCount = 1;
			}
			// The count is wrapped in an orange font tag, placed in the label's format slot, and
			// turned into colour by Html.fromHtml. The same adjusted count is reused in the due
			// time text below.
			String status = String.format(temp, "<font color='#ff8200'>" + dayCount + "</font>");
			statusText.setText(Html.fromHtml(status));

			// 欠款为全额显示“待还款金额”
			if (homeStatusInfo.repayment.surplusAmount == homeStatusInfo.repayment.totalamount) {
				replayMoneyText.setText(getString(R.string.overdue_due_time_money_lable));
			} else {
				replayMoneyText.setText(getString(R.string.surplus_money_lable));
			}
			// The large amount always shows surplusAmount, whichever of the two labels was picked
			// above.
			accountMoneyText.setText(StringUtils.formatMoney(homeStatusInfo.repayment.surplusAmount));

			// When repaytime is empty, the due time view keeps its layout text. Otherwise it shows
			// the formatted time followed by the adjusted count, so 3 days gives the suffix (已逾期
			// 3天).
			if (!StringUtils.isEmpty(homeStatusInfo.repayment.repaytime)) {
				String time = DateUtils.formatDate(homeStatusInfo.repayment.repaytime, "yyyy-MM-dd HH:mm:ss") + "(已逾期 " + dayCount + "天)";
				dueTimeText.setText(time);
			}

			String allKuaiqian = homeStatusInfo.repayment.bankkNumber;
			if (!StringUtils.isEmpty(allKuaiqian)) {
				// Only the tail of the card number is kept: for a 16-character number the start
				// index passed is 12. The tail goes with the bank name in full-width brackets, and
				// a <br/> ends it before it fills the bank tips format.
				String bankNum = StringUtils.substringFrom(allKuaiqian, allKuaiqian.length() - 4);
				String temps = homeStatusInfo.repayment.bankName + "（尾号：" + bankNum + "）<br/>";
				String string = String.format(getString(R.string.repayment_bank_tips_lable), temps);
				bankCardText.setText(Html.fromHtml(string));
			}

			// 有错误信息时拼接并显示错误提示
			if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgAll)) {
				// Five &nbsp; indent the tip. errormsgA and errormsgC are grey and errormsgB is
				// red. The full-width comma sits inside the red span only when errormsgC follows,
				// e.g. all three set gives grey A, red "B，", grey C.
				StringBuilder sb = new StringBuilder();
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
				if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgA)) {
					sb.append("<font color='#ababab'>");
					sb.append(homeStatusInfo.repayment.errormsgA);
					sb.append("</font>");
				}
				if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgB)) {
					sb.append("<font color='#f04141'>");
					sb.append(homeStatusInfo.repayment.errormsgB);
					if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgC)) {
						sb.append("，");
						sb.append("</font>");
					} else {
						sb.append("</font>");
					}
				}

				if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgC)) {
					sb.append("<font color='#ababab'>");
					sb.append(homeStatusInfo.repayment.errormsgC);
					sb.append("</font>");
				}

				errorTipsText.setText(Html.fromHtml(sb.toString()));

				// Both branches set all three views, so the error block, the text and the divider
				// can never be left in mixed states.
				rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.VISIBLE);
				errorTipsText.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
			} else {
				errorTipsText.setVisibility(View.GONE);
				rootView.findViewById(R.id.tv_overdue_error_rl).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
			}
	}

	private void showRepaymentDialog() {
		// A fresh dialog is built on every click, and the field is overwritten to point at it.
		dialog = new AffirmCancelDialog(activity);

		dialog.setMessageText(activity.getString(R.string.repayment_dialog_user_tips));
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes before the submit dialog appears, then repayLoan is called
				// with the current repaymentID and zeros in the other two arguments.
				dialog.dismiss();
				showDialogRes(R.string.base_dialog_text_submit);
				manager.repayLoan(0, homeStatusInfo.repayment.repaymentID, 0);
			}
		});
		dialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept across view recreation. It is inflated and filled only the first time,
		// so updateView does not run again on later calls.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_overdue, null);

			findViews();
			updateView();
		} else {
			// A reused view may still sit in its old container, and an Android View can have only
			// one parent. It is therefore removed from that container before being returned for
			// the new one.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		// A dialog still showing after the fragment is destroyed would outlive its activity's
		// window, which is why it is dismissed after super.onDestroy.
		super.onDestroy();
		// 如果对话框还在，取消掉
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
