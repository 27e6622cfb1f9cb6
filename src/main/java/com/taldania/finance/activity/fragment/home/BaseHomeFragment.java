/*
 * Shared base for the home-screen fragments, holding the HomeStatusInfo that subclasses read and
 * that setHomeStatusInfo fills in. navigate turns the info into a five-entry completion list (0
 * unfinished, 2 finished) and opens ArchivesActivity at the first unfinished step. A stored
 * "IS_ADD_MY_BANK_FINISH" flag always marks the bank step as finished. checkWithdraw gates
 * withdrawal on the sub-status and the daily-withdraw flag before goToConfirmLoan opens the
 * confirm page. onResume can replace the completion list with one saved in AppSettings.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.model.ProductInfo;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.BankCardUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeStatusHolder;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.utils.UrlUtils;
import com.taldania.finance.view.AffirmDialog;

import java.util.ArrayList;

public class BaseHomeFragment extends BasicFragment {
	/**
	 * Stored by navigate and checkWithdraw. goToConfirmLoan and showFrequentTipsDialog read it, so
	 * they only work after one of those two has run.
	 */
	private Activity activity;

	protected HomeStatusInfo homeStatusInfo;
	/**
	 * One bundle is reused across navigate calls; its "from" and "statusList" entries are
	 * overwritten each time.
	 */
	private Bundle data = new Bundle();
	/**
	 * Positions are id card, bank, address, contact and media. The list is rebuilt only when
	 * empty, so a list restored in onResume or built earlier is reused as it is.
	 */
	private ArrayList<Integer> statusList = new ArrayList<Integer>();

	/**
	 * 根据资料完成状态打开资料页面
	 */
	public void navigate(Activity activity) {
		// openArchives reads this field, so it has to be set before any branch below.
		this.activity = activity;
		data.putInt("from", 1);
		// With no status info at all, every step starts unfinished except the bank step when the
		// local flag is set.
		if (homeStatusInfo == null) {
			if (statusList.size() == 0) {
				initStatusList();
			}
			data.putIntegerArrayList("statusList", statusList);
			openArchives();
		} else if (homeStatusInfo.status == 1) {
			if (statusList.size() == 0) {
				initStatusList();
			}
			// 如果银行卡已添加,修改标志状态
			if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
				statusList.set(1, 2);
			}
			data.putIntegerArrayList("statusList", statusList);
			openArchives();
		} else if (homeStatusInfo.status == 2
				|| AppSettings.getInstance().getBoolean("is_line_failure", false)) {
			// Status 2, or a stored "is_line_failure" flag, reaches this point. If every step is
			// already done, code 14 is opened with no bundle.
			if (isAllFinished(homeStatusInfo.dataing)) {
				FragmentFactory.openActivity(activity, ArchivesActivity.class,
						14);
			} else {
				if (statusList.size() == 0) {
					// fillStatusList appends with add, so it may only run on an empty list;
					// otherwise it would push the existing entries past index 4.
					fillStatusList(homeStatusInfo.dataing, statusList);
				}
				// 如果银行卡已添加,修改标志状态
				if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
					statusList.set(1, 2);
				}
				data.putIntegerArrayList("statusList", statusList);
				openArchives();
			}
		} else {
			// Any other status sends the user back to the home screen.
			UiUtils.goToHome(activity);
		}

	}

	private void openArchives() {
		// Picks the request code from the first unfinished step: index 0 gives 12, 1 gives 9, 2
		// gives 13, 3 gives 15 and 4 gives 16. For example, [2, 0, 0, 0, 0] opens code 9. When all
		// five are 2, code 14 opens without the bundle. The list must hold at least five entries.
		if (statusList.get(0) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
					12, data);
		} else if (statusList.get(1) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
					9, data);
		} else if (statusList.get(2) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
					13, data);
		} else if (statusList.get(3) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
					15, data);
		} else if (statusList.get(4) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
					16, data);
		} else {
			FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
		}
	}

	void fillStatusList(HomeStatusInfo.Dataing dataing, ArrayList<Integer> statusList) {
		// Maps each completion flag to 2 for finished and 0 for unfinished. For example, id card
		// done and bank not done, with the bank flag stored, gives [2, 2, 0, 0, 0].
		ArrayList<Boolean> defaultStatus = new ArrayList<Boolean>();
		defaultStatus.add(dataing.isIdCardFinish);
		defaultStatus.add(dataing.isBankFinish);
		defaultStatus.add(dataing.isAddressFinish);
		defaultStatus.add(dataing.isContactFinish);
		defaultStatus.add(dataing.isMediaFinish);
		// 如果银行卡已添加,修改标志状态
		if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
			defaultStatus.set(1, true);
		}
		for (int i = 0; i < defaultStatus.size(); i++) {
			if (defaultStatus.get(i)) {
				statusList.add(i, 2);
			} else {
				statusList.add(i, 0);
			}
		}
	}

	void initStatusList() {
		// Clears the list first, so repeated calls always leave exactly five zeros before the bank
		// override.
		statusList.clear();
		for (int i = 0; i < 5; i++) {
			statusList.add(i, 0);
		}
		// 如果银行卡已添加,修改标志状态
		if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
			statusList.set(1, 2);
		}
	}

	public void setHomeStatusInfo(HomeStatusInfo homeStatusInfo) {
		this.homeStatusInfo = homeStatusInfo;
	}

	/**
	 * 是否所有状态都处于已完成
	 */
	boolean isAllFinished(HomeStatusInfo.Dataing dataing) {
		// Uses the same five flags and bank override as fillStatusList. It returns false at the
		// first unfinished one.
		ArrayList<Boolean> defaultStatus = new ArrayList<Boolean>();
		defaultStatus.add(dataing.isIdCardFinish);
		defaultStatus.add(dataing.isBankFinish);
		defaultStatus.add(dataing.isAddressFinish);
		defaultStatus.add(dataing.isContactFinish);
		defaultStatus.add(dataing.isMediaFinish);
		// 如果银行卡已添加,修改标志状态
		if (AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH")) {
			defaultStatus.set(1, true);
		}
		for (Boolean finish : defaultStatus) {
			if (!finish) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 打开确认借款页面
	 */
	void goToConfirmLoan(int quantity) {
		// Runs only when the withdrawal data, the show-next map and its "home_confirm_loan_url"
		// entry all exist. The withdrawal is packed into a ProductInfo (code holds the bank logo,
		// desc the last four card digits) and appended to the URL.
		if (homeStatusInfo != null && homeStatusInfo.withDrawal != null && homeStatusInfo.showNextMap != null) {
			HomeStatusInfo.ShowNext showNext = homeStatusInfo.showNextMap.get("home_confirm_loan_url");
			if (showNext != null) {
				String url = showNext.url;
				ProductInfo item = new ProductInfo();
				item.selected = homeStatusInfo.withDrawal.isDayWithdraw;
				item.title = homeStatusInfo.withDrawal.content;
				item.price = homeStatusInfo.withDrawal.creditline;
				item.code = homeStatusInfo.withDrawal.bankLogo;
				item.name = homeStatusInfo.withDrawal.bankName;
				item.desc = BankCardUtils.getLastFourDigits(homeStatusInfo.withDrawal.bankkNumber);
				item.quantity = quantity;
				url = UrlUtils.appendWithdrawParams(url, item);
				// Type 1 opens the built URL in WebActivity, with a default title when none is
				// given. Other types open the unmodified showNext.url through ACTION_VIEW, so the
				// appended parameters reach only the WebActivity path.
				if (showNext.type == 1) {
					Bundle data = new Bundle();
					data.putString("url", url);
					String title;
					if (StringUtils.isEmpty(showNext.title)) {
						title = activity.getString(R.string.drawings_my_child_title);
					} else {
						title = showNext.title;
					}
					data.putString("tag", "createPlanNew");
					data.putString("title", title);
					UiUtils.startActivitySafely(activity, WebActivity.class, data, false);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(showNext.url)));
				}
			}
		}
	}

	/**
	 * 检查是否可以提款
	 */
	public void checkWithdraw(Activity activity) {
		// Missing status or withdrawal data sends the user home. Only sub-status 6 or 91 can
		// continue, and then only if the daily-withdraw flag is set. The positive
		// HomeStatusHolder.homeStatusCode is passed on as the quantity.
		this.activity = activity;
		if (homeStatusInfo == null || homeStatusInfo.withDrawal == null) {
			UiUtils.goToHome(activity);
			return;
		}
		if (homeStatusInfo.subStauts == 6
				|| homeStatusInfo.subStauts == 91) {
			if (!homeStatusInfo.withDrawal.isDayWithdraw) {
				showFrequentTipsDialog(homeStatusInfo.withDrawal.content);
			} else {
				if (HomeStatusHolder.homeStatusCode > 0) {
					goToConfirmLoan(HomeStatusHolder.homeStatusCode);
				} else {
					UiUtils.goToHome(activity);
				}
			}
		} else {
			UiUtils.goToHome(activity);
		}
	}

	/**
	 * 提示今日已经提款的 Dialog
	 */
	private void showFrequentTipsDialog(String text) {
		// The dialog is shown and goToHome is called right away; the OK button only dismisses it.
		final AffirmDialog dialog = new AffirmDialog(activity);
		if (StringUtils.isNotEmpty(text)) {
			dialog.setMessageText(text);
		} else {
			dialog.setMessageText(activity.getString(R.string.drawings_frequently_tips));
		}
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setOkButton(activity.getString(R.string.drawings_dialog_btn), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// 通知回首页
		UiUtils.goToHome(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A list saved under "TEMPLATE_STATUS_FLAGS" replaces the current one. Because navigate
		// only rebuilds an empty list, the stored flags take precedence.
		ArrayList<Integer> result = AppSettings.getInstance().getObject("TEMPLATE_STATUS_FLAGS",
				ArrayList.class);
		if (result != null) {
			statusList = result;
		}
	}
}
