/*
 * Shows the home page for a loan that is due: the amount owed, principal, interest, due date, days
 * left, repayment card and an optional error tip. onCreateView inflates the layout once and runs
 * findViews, then updateView. updateView reads the inherited homeStatusInfo and changes nothing
 * when it is null. Three click targets route through onClick: repay opens a confirmation dialog
 * whose OK button calls repayLoan, progress opens VerifyActivity with the repayment ID, and the
 * failure help opens a web page whose URL comes from ConfigStore. onMessage handles codes 1048579
 * and 1048580 with a toast or a home update broadcast.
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
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.account.LoanView;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;

/**
 * 还款
 */
public class RepaymentFragment extends BaseHomeFragment implements View.OnClickListener {

	private Activity activity;
	// 当前页的根view
	private View rootView;

	// 各种管理类
	private LoanView manager;

	/**
	 * Holds the latest confirmation dialog so onDestroy can dismiss it; each repay click replaces
	 * it.
	 */
	private AffirmCancelDialog dialog;

	private TextView statusText;
	private TextView accountMoneyText;
	private TextView interestText;
	private TextView dueTimeText;
	private TextView finalDueTimeText;
	private TextView bankCardText;
	private TextView errorTipsText;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Code 1048579 carries a DynaCommonResult. A retcode of 200 broadcasts a home update with
		// argument 3, and any other retcode shows res.msg as a toast; code 1048580 shows the
		// generic server error.
		if (msg.what == 1048579) {
			DynaCommonResult res = (DynaCommonResult) msg.obj;
			if (res.retcode != 200) {
				showToast(res.msg);
			} else {
				UiUtils.sendHomeUpdateBroadcast(activity, 3);
			}
		} else if (msg.what == 1048580) {
			showToastResource(R.string.base_server_error_tip);
		}
	}

	@Override
	protected void initViews() {
		manager = ServiceRegistry.get(LoanView.class);
	}

	/**
	 * Finds views and attaches listeners. The three clickable views
	 * all route to onClick.
	 */
	private void findViews() {
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

		statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
		accountMoneyText = (TextView) rootView.findViewById(R.id.tv_account_money);
		interestText = (TextView) rootView.findViewById(R.id.tv_create_interest);
		dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time);
		finalDueTimeText = (TextView) rootView.findViewById(R.id.tv_finally_due_time);
		bankCardText = (TextView) rootView.findViewById(R.id.tv_repayment_bank_card);
		errorTipsText = (TextView) rootView.findViewById(R.id.tv_repayment_error_tips);

		rootView.findViewById(R.id.tv_repayment).setOnClickListener(this);
		rootView.findViewById(R.id.tv_why_fail).setOnClickListener(this);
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
			// The action is recorded on every tap, whether or not the dialog opened.
			recordAction("AE00157");
			break;
		case R.id.tv_view_progress:
			Bundle bundle = new Bundle();
			bundle.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
			bundle.putInt("homeStatus", homeStatusInfo.status);
			FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class,
					22, bundle);
			recordAction("AE00156");
			break;
		case R.id.tv_why_fail:
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", activity.getString(R.string.h5_help_detail));
			// The URL is read from ConfigStore under faq_payback_fail_url at tap time, so a
			// changed config value applies to the next tap.
			intent.putExtra("url", ConfigStore.getString("faq_payback_fail_url"));
			startActivity(intent);
			recordAction("AE00158");
			break;
		default:
			break;
		}
	}

	private void updateView() {
		if (homeStatusInfo != null) {
			// The amount owed is formatted and wrapped in a red font tag before Html.fromHtml
			// renders it inside the status label.
			String temp = "<font color='red'>" + StringUtils.formatMoney(homeStatusInfo.repayment.surplusAmount) + "</font>";

			// The label variant depends only on whether errormsgAll is non-empty, which is the
			// same test that shows the error block further down.
			String string = StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgAll) ? getString(R.string.repayment_status_money_lable_1)
					: getString(R.string.repayment_status_money_lable);

			String status = String.format(string, temp);
			statusText.setText(Html.fromHtml(status));

			// 本金
			accountMoneyText.setText(StringUtils.formatMoney(homeStatusInfo.repayment.capitalamount));
			// 利息
			if (!StringUtils.isEmpty(homeStatusInfo.repayment.interestamount)) {
				// interestamount is held as a string and parsed with Double.parseDouble. An empty
				// value falls to the else branch and shows a formatted 0.0, while a non-numeric
				// value throws NumberFormatException.
				String interest = StringUtils.formatMoney(Double.parseDouble(homeStatusInfo.repayment.interestamount));
				interestText.setText(interest);
			} else {
				interestText.setText(StringUtils.formatMoney(0.0));
			}

			// 到期日
			if (!StringUtils.isEmpty(homeStatusInfo.repayment.repaytime)) {
				String time = DateUtils.formatDate(homeStatusInfo.repayment.repaytime, "yyyy-MM-dd HH:mm:ss");
				dueTimeText.setText(time);
			}
			// 最后还款时间
			if (homeStatusInfo.repayment.diffcount == 0) {
				// A diffcount of 0 shows a red 截至今天. Any other value is printed as it stands, so 5
				// gives 还有, a red 5, then 天.
				String daysLeft = "<font color='red'>截至今天</font>";
				finalDueTimeText.setText(Html.fromHtml(daysLeft));
			} else {
				String daysLeft = "还有<font color='red'>" + homeStatusInfo.repayment.diffcount + "</font>天";
				finalDueTimeText.setText(Html.fromHtml(daysLeft));
			}

			// 银行名+卡号
			if (!StringUtils.isEmpty(homeStatusInfo.repayment.bankkNumber)) {
				String allKuaiqian = homeStatusInfo.repayment.bankkNumber;
				if (!StringUtils.isEmpty(allKuaiqian)) {
					// Only the tail of the card number is kept: for a 16-character number the
					// start index passed is 12. The tail goes with the bank name in full-width
					// brackets before it fills the bank tips format.
					String bankNum = StringUtils.substringFrom(allKuaiqian, allKuaiqian.length() - 4);
					String temps = homeStatusInfo.repayment.bankName + "（尾号：" + bankNum + "）<br/>";
					bankCardText.setText(Html.fromHtml(String.format(getString(R.string.repayment_bank_tips_lable), temps)));
				}
			}

			// 有错误信息时拼接并显示错误提示
			if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgAll)) {
				// Error tip format: five &nbsp; indent, errormsgA and errormsgC grey, errormsgB
				// red, and a full-width comma only before errormsgC. The error block shows and the
				// divider hides, or the reverse without errors.
				rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.VISIBLE);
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

				errorTipsText.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.GONE);
				errorTipsText.setVisibility(View.GONE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
			}

		}
	}

	private void showRepaymentDialog() {
		dialog = new AffirmCancelDialog(activity);

		dialog.setMessageText(activity.getString(R.string.repayment_dialog_user_tips));
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialogRes(R.string.base_dialog_text_submit);
				// repayLoan is called with the current repaymentID and zeros in the other two
				// arguments, after the confirmation closes and the submit dialog appears.
				manager.repayLoan(0, homeStatusInfo.repayment.repaymentID, 0);
			}
		});
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated and filled once, and a reused rootView is detached from its old parent and returned.
		if (rootView == null) {
			// updateView runs only here, so a reused rootView keeps the values it showed when it
			// was first filled.
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_repayment, null);

			findViews();
			updateView();
		}

		// This also runs for a freshly inflated view, where getParent returns null and nothing is
		// removed.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// A dialog left showing would outlive the destroyed activity's window, so it is dismissed
		// after super.onDestroy.
		super.onDestroy();
		// 如果对话框还在，取消掉
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
