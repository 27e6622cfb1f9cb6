/*
 * Shows the loan currently being repaid automatically, using the repayment part of the shared
 * homeStatusInfo: the amount due, the due time, the current period, the bank logo and the bank
 * name with the card's last digits. onCreateView inflates the layout only on its first call, then
 * runs bindViews before bindData, because bindData writes into the views that bindViews looks up.
 * The progress link opens VerifyActivity with the repayment ID and the home status. It also
 * records an action.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.FragmentFactory;

/**
 * Title:自动还款中 Fragment
 */
public class AutoRepaymentFragment extends BaseHomeFragment implements View.OnClickListener {

	/**
	 * Set from getActivity() in onCreateView. The image loader and the progress link use it, so
	 * both depend on the view having been created first.
	 */
	private Activity activity;
	private View rootView;
	private TextView statusText;
	private TextView repayMoneyText;
	private TextView dueTimeText;
	private TextView currentPeriodText;
	private ImageView bankIcon;
	private TextView bankInfoText;

	/**
	 * Must run before bindData, which writes into every view found here.
	 */
	private void bindViews() {
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this); // 查看进度按钮
		statusText = (TextView) rootView.findViewById(R.id.tv_top_status); // 顶部状态文本
		repayMoneyText = (TextView) rootView.findViewById(R.id.tv_repay_money); // 还款金额
		dueTimeText = (TextView) rootView.findViewById(R.id.tv_due_time); // 到期时间
		currentPeriodText = (TextView) rootView.findViewById(R.id.tv_current_period);// 当前期数
		bankIcon = (ImageView) rootView.findViewById(R.id.iv_bank_icon);// 银行图标
		bankInfoText = (TextView) rootView.findViewById(R.id.tv_bank_info);// 银行信息
	}

	/**
	 * 绑定当前期数,到期时间信息
	 */
	private void bindData() {
		// With no status info, every view keeps its layout default text and image.
		if (homeStatusInfo != null) {
			repayMoneyText.setText(StringUtils.formatAmount(homeStatusInfo.repayment.nowrepayamount));
			dueTimeText.setText(DateUtils.formatDate(homeStatusInfo.repayment.repaytime,
					"yyyy-MM-dd HH:mm:ss"));
			// The resource's first placeholder receives repayperiod and the second receives
			// periodnum.
			String currentPeriod = String.format(getString(R.string.new_repayment_current_period_val),
					homeStatusInfo.repayment.repayperiod, homeStatusInfo.repayment.periodnum);
			currentPeriodText.setText(currentPeriod);
			
			// The logo is loaded only when its URL is non-empty. The same loading drawable is
			// passed for both of the last two arguments.
			if (StringUtils.isNotEmpty(homeStatusInfo.repayment.bankLogo))
			ImageLoader.getInstance().loadImage(activity, homeStatusInfo.repayment.bankLogo, bankIcon, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig);
			
			// The tail is read from index length minus 4, so a 16-digit card number shows its last
			// four digits. An empty number leaves the bank text as the layout default.
			if (StringUtils.isNotEmpty(homeStatusInfo.repayment.bankkNumber)) {
				String tailNumber = StringUtils.substringFrom(homeStatusInfo.repayment.bankkNumber, homeStatusInfo.repayment.bankkNumber.length() - 4);
			
				// Produces the bank name, then the tail in parentheses after the tail-number
				// label.
				String bankAccount = homeStatusInfo.repayment.bankName.concat("(尾号").concat(tailNumber).concat(")");
		
				bankInfoText.setText(bankAccount);
			}
		}
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onClick(View v) {
		// Reads homeStatusInfo.repayment without a null check, so the status info must be set
		// before the user can click.
		if (v.getId() == R.id.tv_view_progress) { // 查看进度
			Bundle extraData = new Bundle();
			extraData.putString("repaymentID", homeStatusInfo.repayment.repaymentID);
			extraData.putInt("homeStatus", homeStatusInfo.status);
			// Opens the page with request code 22; the bundle carries the repayment ID and the
			// numeric home status.
			FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class,
					22, extraData);
			recordAction("AE00200");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and filled only once, and a reused view is detached from its old
		// parent. If homeStatusInfo changes later, the change is not shown until a new fragment
		// instance is created.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_auto_repayment, null);
			bindViews();
			bindData();
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Adds nothing to the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * No messages are handled by this screen.
	 */
	@Override
	protected void onMessage(Message msg) {

	}
}
