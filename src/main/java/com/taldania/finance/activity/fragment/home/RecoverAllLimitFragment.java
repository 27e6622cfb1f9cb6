/*
 * Shows the home page for a frozen account and lets the user apply to recover the full limit.
 * onCreateView inflates the layout once, findViews caches the views and sets click listeners, and
 * updateView writes the fee rate, the fee amount and an optional error tip. The clean button opens
 * a confirmation dialog whose OK button calls applyCharge on the LoanView from initViews.
 * onMessage handles result codes 1048581 and 1048582 with a toast or a home update broadcast.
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
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmCancelDialog;

/**
 * 账号冻结
 */
public class RecoverAllLimitFragment extends BaseHomeFragment implements View.OnClickListener {

	private Activity activity;
	// 当前页的根view
	private View rootView;

	// 各种管理类
	private LoanView manager;

	/**
	 * Holds the latest confirmation dialog so onDestroy can dismiss it; each clean click replaces
	 * it.
	 */
	private AffirmCancelDialog dialog;

	private TextView statusText;
	private TextView serviceFeeMoneyText;
	private TextView errorTipsText;
	private TextView serviceChargeText;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		// Code 1048581 carries a DynaCommonResult. A retcode of 200 broadcasts a home update with
		// argument 3, and any other retcode shows res.msg as a toast.
		if (msg.what == 1048581) {
			DynaCommonResult res = (DynaCommonResult) msg.obj;
			if (res.retcode != 200) {
				showToast(res.msg);
			} else {
				UiUtils.sendHomeUpdateBroadcast(activity, 3);
			}
		} else if (msg.what == 1048582) {
			showToastResource(R.string.base_server_error_tip);
		}
	}

	@Override
	protected void initViews() {
		manager = ServiceRegistry.get(LoanView.class);
	}

	/**
	 * Finds views and attaches listeners. Call it after inflating
	 * rootView and before updateView.
	 */
	private void findViews() {
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);
		
		statusText = (TextView) rootView.findViewById(R.id.tv_top_status);
		serviceFeeMoneyText = (TextView) rootView.findViewById(R.id.tv_service_fee_money);
		rootView.findViewById(R.id.tv_clean_all_limit).setOnClickListener(this);
		errorTipsText = (TextView) rootView.findViewById(R.id.tv_repayment_error_tips);
		serviceChargeText = (TextView) rootView.findViewById(R.id.tv_service_charge);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			// Unlike the repayment pages, this opens VerifyActivity without a bundle, passing only
			// 22 through FragmentFactory.
			FragmentFactory.openActivity(activity, VerifyActivity.class, 22);
			recordAction("AE00163");
			break;
		case R.id.tv_clean_all_limit:
			showCleanDialog();
			// The action is recorded as soon as the dialog is shown, before the user confirms or
			// cancels.
			recordAction("AE00164");
			break;
		default:
			break;
		}
	}

	private void updateView() {
		// 服务费费率
		String feeRate = StringUtils.formatRate(DefaultSettings.interestRate);
		// The rate comes from DefaultSettings rather than homeStatusInfo, so this text is set even
		// when homeStatusInfo is null.
		String tips = String.format(activity.getString(R.string.recover_limit_warn_tip), feeRate);
		serviceChargeText.setText(tips);
		
		if (homeStatusInfo != null) {
			// When homeStatusInfo is null, the fee amount, status label and error block keep their
			// layout defaults.
			String totalFee = StringUtils.formatMoney(homeStatusInfo.repayment.feeamount);
			serviceFeeMoneyText.setText(totalFee);

			String string = getString(R.string.recover_limit_lable);
			// 有错误信息时拼接并显示错误提示
			if (StringUtils.isNotEmpty(homeStatusInfo.repayment.errormsgAll)) {
				// Same tip format as the other pages: five &nbsp; indent, errormsgA and errormsgC
				// grey, errormsgB red, and the full-width comma only when errormsgC follows. With
				// errors the error block shows and the divider hides; without them it is the
				// reverse.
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
				rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
				
				// While an error tip shows, every 立即 in the label is replaced by 尽快. A label
				// without that word stays unchanged.
				statusText.setText(string.replace("立即", "尽快"));
			} else {
				rootView.findViewById(R.id.tv_repayment_error_rl).setVisibility(View.GONE);
				errorTipsText.setVisibility(View.GONE);
				rootView.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
				statusText.setText(string);
			}
		}

	}

	private void showCleanDialog() {
		// The dialog reuses the repayment confirmation message, but its OK button calls
		// applyCharge, which takes no arguments.
		dialog = new AffirmCancelDialog(activity);

		dialog.setMessageText(activity.getString(R.string.repayment_dialog_user_tips));
		dialog.setOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialogRes(R.string.base_dialog_text_submit);
				manager.applyCharge();
			}
		});
		dialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated and filled only on the first call. Later calls reuse rootView
		// without running updateView again.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_recover_limit, null);

			findViews();
			updateView();
		} else {
			// A reused view may still be attached to its old container. An Android View can have
			// only one parent, so it is detached before being returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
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
