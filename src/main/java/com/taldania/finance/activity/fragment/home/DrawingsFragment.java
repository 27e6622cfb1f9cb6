/*
 * Withdrawal screen: the user picks an amount with a seek bar whose positions map to amounts in
 * steps of 100 from 500 up to the credit line. The screen shows the repayment from
 * UiUtils.withRate and the bank card used. onCreateView binds views, reads bank data and may open
 * the success page. Each onResume refreshes the ads, rebuilds the slider, shows the bank info, and
 * on the first resume rescales the slider width. The withdraw button checks the daily flag, asks
 * for confirmation below the full limit, then saves the status and opens SecurityActivity.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AdvertisementRelativeLayout;
import com.taldania.finance.view.AffirmCancelDialog;
import com.taldania.finance.view.AffirmDialog;

import java.util.ArrayList;

/**
 * Title:提款页面
 */
public class DrawingsFragment extends BaseHomeFragment implements View.OnClickListener {
	private Activity activity;
	private View rootView;
	private TextView borrowAmountText;
	private TextView repaymentAmountText;
	private SeekBar borrowSeekBar;
	private SeekBar borrowSeekBarBg;
	/**
	 * Index i holds the amount for seek bar progress i. optionCount bounds the lookup in the
	 * listener.
	 */
	private ArrayList<Integer> moneyOptions = new ArrayList<Integer>();
	private int optionCount = 0;
	private TextView bankCardText;
	private String bankNumber;
	private String bankName;

	/**
	 * The amount sent to the security page and compared with the credit line.
	 */
	private double selectedMoney = 0;
	/**
	 * The limit divided by 100 (truncated); onResume scales the slider width by this value over
	 * 50.
	 */
	private int sliderMax = 0;
	/**
	 * Limits the width adjustment to the first resume.
	 */
	private boolean firstResume = true;
	private AdvertisementRelativeLayout adLayout;
	/**
	 * 绑定视图
	 */
	private void bindViews() {
		borrowAmountText = (TextView) rootView.findViewById(R.id.tv_borrow_amount);
		repaymentAmountText = (TextView) rootView.findViewById(R.id.tv_repayment_amount);
		rootView.findViewById(R.id.tv_drawings).setOnClickListener(this);
		rootView.findViewById(R.id.tv_go_calculator).setOnClickListener(this);
		borrowSeekBarBg = (SeekBar) rootView.findViewById(R.id.seek_borrow_amount_bg);
		borrowSeekBar = (SeekBar) rootView.findViewById(R.id.seek_borrow_amount);
		borrowSeekBar.setOnSeekBarChangeListener(seekListener);
		bankCardText = (TextView) rootView.findViewById(R.id.tv_bank_card);
		adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_home);
	}

	/**
	 * 初始化银行卡信息
	 */
	private void initBankInfo() {
		// Needs homeStatusInfo and its withdrawal data to be set before the view is created.
		bankNumber = homeStatusInfo.withDrawal.bankkNumber;
		bankName = homeStatusInfo.withDrawal.bankName;
		checkWithdrawFail();
	}

	/**
	 * 检查支付结果
	 */
	private void checkWithdrawFail() {
		if (homeStatusInfo.status != 91
				|| StringUtils.isEmpty(homeStatusInfo.withDrawal.errormsg)) {
			return;
		}
	}

	/**
	 * 展示开户成功页面
	 */
	private void showSuccessPage() {
		// Runs only for a logged-in user with status info. The URL from "apply_success_url" gets
		// applyamount set to the formatted homeStatusInfo.money and opens full screen when the
		// showSuccess flag is true.
		if (!UserContext.isLoggedIn() || homeStatusInfo == null) {
			return;
		}
		
		boolean showSuccess = homeStatusInfo.withDrawal.showSuccess;
		Logger.info(tag, "显示开户成功H5页面" + showSuccess);
		if (showSuccess) {
			Bundle extraData = new Bundle();
			String url = ConfigStore.getString("apply_success_url");
			String amout = StringUtils.formatMoney(homeStatusInfo.money);
			String realUrl = url.concat("?applyamount=").concat(amout);
			extraData.putString("url", realUrl);
			extraData.putBoolean("isfull", true);
			UiUtils.startActivitySafely(getContext(), WebActivity.class, extraData, false);
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Amounts are set only for progress values below optionCount; any other progress
			// leaves the texts unchanged.
			for (int i = 0; i < optionCount; i++) {
				if (progress == i) {
					int value = moneyOptions.get(progress);
					borrowAmountText.setText(StringUtils.formatAmount(value));
					selectedMoney = value;

					double realRepayment = UiUtils.withRate(moneyOptions.get(seekBar.getProgress()));
					// The check asks whether the repayment is a whole number: 1050.0 shows as
					// "1050元", while 1050.5 goes through formatMoney.
					if (realRepayment * 100 % 100 == 0) {
						repaymentAmountText.setText(String.valueOf((int) realRepayment).concat("元"));
					} else {
						repaymentAmountText.setText(StringUtils.formatMoney(realRepayment));
					}
					break;
				}
			}
		}
	};

	/**
	 * 拖动条经过调整
	 */
	void setupSlider() {

		// The credit line is truncated before use, so 1234.56 becomes 1234.
		double limit = (int) homeStatusInfo.withDrawal.creditline;

		// At 500 or less there is nothing to choose: the full limit is taken and the range views
		// are hidden.
		if (limit <= 500) {
			selectedMoney = limit;
			borrowSeekBar.setVisibility(View.GONE);
			rootView.findViewById(R.id.rl_money_range).setVisibility(View.GONE);
			borrowSeekBarBg.setVisibility(View.GONE);
		} else {
			// The options go up in steps of 100 from 500, with the last one capped at the limit. For example, a limit of 1000 gives value
			// 10 and options 500 to 1000 (six entries), and the loop stops at i = 5. So end is 5
			// and the slider starts at its maximum.
			int value = (int) limit / 100;
			sliderMax = value;
			int end = value;
			for (int i = 0; i <= value; i++) {
				// For a limit that is not a multiple of 100, such as 1234: value is 12, options
				// run 500 to 1200, then 1234 at i = 8. So end is 8 while sliderMax stays 12.
				int temp = Math.min((5 + i) * 100, (int) limit);
				moneyOptions.add(temp);
				if (temp == limit) {
					end = i;
					break;
				}
			}
			optionCount = moneyOptions.size();
			borrowSeekBar.setProgress(end);
			borrowSeekBar.setMax(end);
		}

		borrowAmountText.setText(StringUtils.formatAmount(selectedMoney));
		double temp = UiUtils.withRate(selectedMoney);
		// Uses the same whole-number test as the seek listener to drop decimals from round
		// repayments.
		if (temp * 100 % 100 == 0) {
			repaymentAmountText.setText(String.valueOf((int) temp).concat("元"));
		} else {
			repaymentAmountText.setText(StringUtils.formatMoney(temp));
		}
	}
	/**
	 * 展示银行卡信息
	 * @param bankNumber
	 * @param bankName
	 */
	void showBankInfo(String bankNumber,String bankName){
		// An empty card number leaves the text unchanged. Otherwise the bank name and last four
		// digits are appended, and the result is rendered with Html.fromHtml, so markup in the
		// resource takes effect.
		String tip = getString(R.string.drawings_bank_text);
		
		if(!StringUtils.isEmpty(bankNumber)){
			String tailNumber = StringUtils.substringFrom(bankNumber, bankNumber.length() - 4);
			tip += bankName+"（尾号:"+tailNumber+"）";
			bankCardText.setText(Html.fromHtml(tip));
		}
	}

	/**
	 * 去输入安全码页面
	 */
	void goToSecurity() {
		// The status is saved under "HOME_STATUS_INFO" before SecurityActivity opens with request
		// code 23 and the chosen amount.
		AppSettings.getInstance().put("HOME_STATUS_INFO", homeStatusInfo);
		Bundle extraData = new Bundle();
		extraData.putDouble("borrowMoney", selectedMoney);
		FragmentFactory.openActivityWithBundle(activity, SecurityActivity.class,
				23, extraData);
	}

	/**
	 * 提示今日已经提款的 Dialog
	 */
	void showFrequentTipsDialog(String text) {
		// Unlike the base class version, this dialog does not send the user home.
		final AffirmDialog dialog = new AffirmDialog(activity);
		if (StringUtils.isNotEmpty(text)) {
			dialog.setMessageText(text);
		} else {

			dialog.setMessageText(getString(R.string.drawings_frequently_tips));
		}
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 提示修额信息
	 */
	void showConfirmDialog() {
		final AffirmCancelDialog dialog = new AffirmCancelDialog(activity);
		// The first placeholder receives the credit line and the second the chosen amount.
		String message = String.format(getString(R.string.drawings_bank_user_tips),
				StringUtils.formatMoney(homeStatusInfo.withDrawal.creditline), StringUtils.formatMoney(selectedMoney));
		dialog.setMessageText(message);
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the OK button continues to the security page.
				dialog.dismiss();
				goToSecurity();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the rate calculator page with "twice" set, then records AE00141.
		case R.id.tv_go_calculator: // 跳转到利率计算器web活动
			Bundle extraData = new Bundle();
			extraData.putString("title", getString(R.string.h5_rate_calculate_title));
			extraData.putBoolean("twice", true);
			extraData.putString("url", ConfigStore.getString("rate_calculate_url"));
			UiUtils.startActivitySafely(activity, WebActivity.class, extraData, false);
			recordAction("AE00141");
			break;
		case R.id.tv_drawings: // 提款
			// A false daily flag shows the tip. An amount below the limit asks for confirmation
			// first, and the full limit goes straight to security. AE00142 is recorded in every
			// case.
			if (!homeStatusInfo.withDrawal.isDayWithdraw) { // 判断今日是否已经提款
				showFrequentTipsDialog(homeStatusInfo.withDrawal.content);
			} else {
				if (selectedMoney < homeStatusInfo.withDrawal.creditline) {
					showConfirmDialog();
				} else {
					goToSecurity();
				}
			}
			recordAction("AE00142");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views, bank data and the success page are handled only when the view is first built.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_drawings, null);
			bindViews();
			initBankInfo();
			showSuccessPage();
		} else {
			// 会把rootView从parent中remove掉
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adLayout!=null){
			adLayout.pauseAutoScroll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad layout must be bound already, since it is used without a null check.
		adLayout.refreshMsgs();
		setupSlider();
		if (firstResume) {
			firstResume = false;
			// The 300 ms delay lets the bar be measured first. Width = sliderMax / 50 × bar width,
			// so sliderMax 20 on a 1000 px bar gives 400 px. The new params carry no layout rules
			// from the XML.
			borrowSeekBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (sliderMax != 50) {
						// 修正滑块的宽度.
						int width = (int) (((double) sliderMax) / 50 * borrowSeekBar.getWidth());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
						borrowSeekBar.setLayoutParams(params);
					}
				}
			}, 300);
		}
		//初始化银行卡信息
		showBankInfo(bankNumber,bankName);
	}
}
