/*
 * Shows a limit-raising status screen: it picks one of four panels from the login state and a
 * status derived from the shared home status, and sends taps to login, web, security or archive
 * screens. On resume, refreshLimitState either shows the logged-out panel directly or asks
 * HomeService for the verification list. That answer arrives through onMessage; handleAuthResult
 * marks the credit and card items and counts completions in pendingCount, and refreshFrames then
 * chooses the panel. limitStatus, pendingCount, statusList and the shared bundle are fields that
 * click handlers read later, so their values depend on the last refresh. onCreateView must run
 * findViews before any panel or click code runs.
 */
package com.taldania.finance.activity.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.RegisterActivity;
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.fragment.home.BaseHomeFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.HomeStatusInfo;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.utils.HomeStatusHolder;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.LimitProgressView;
import com.taldania.finance.view.AffirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener: onClick dispatches on view id for the header back button, the
 * panel buttons and the item rows. ll_tencent_item has a listener but no case, so its clicks fall
 * to default and do nothing.
 */
public class LimitFragmentTemp extends BaseHomeFragment implements OnClickListener {
	private Activity activity;
	private View rootView;
	private TextView tv_not_login_or_not_open;
	private TextView tv_not_login_or_not_open_tips;
	private ImageView _iv_not_login_or_not_open;
	private View frame_not_login_or_not_open;

	private View frame_approval;
	private View frame_not_pass;
	private View frame_pass;

	private TextView tv_not_pass_tips;
	private TextView tv_pass_tips;
	private TextView tv_not_pass_can_modify;
	private TextView tv_task_tips;
	/**
	 * The four panels that showOnlyFrame toggles, filled once in findViews.
	 */
	private ArrayList<View> frame_array;

	private View ll_cr_item;
	private View ll_cc_item;
	private View ll_au_item;
	private View ll_tencent_item;

	private TextView tv_limit_loading;
	private ImageView iv_limit_loading;
	private LimitProgressView limit_progress_view;
	private Animation rotateAnim;

	private ImageView iv_frame_not_pass;
	private HomeService _homeService;

	/**
	 * Starts at 4 and is reset to 4 by each non-empty auth result, then lowered once per item
	 * reported with authstatus 1. refreshFrames reads 2 as every tracked item finished: credit and
	 * card both at 1 give 4 → 3 → 2.
	 */
	private int pendingCount = 4;
	/**
	 * Set by toLimitStatus: 10 is not opened, 20 and 21 are under review, 30 and 31 are not passed
	 * (with or without modify), and 100 is passed. Stays 0 until a status is mapped, and 0 matches
	 * no branch in refreshFrames.
	 */
	private int limitStatus;
	/**
	 * Mirrors the tag on tv_not_login_or_not_open. A value of 1 sends a tap to login or register,
	 * and 2 sends it to the limit flow.
	 */
	private int notLoginOrOpenType = 1;
	/**
	 * Lets refreshLimitState show the loading dialog only on the first refresh.
	 */
	private boolean firstLoad = true;
	/**
	 * Shared extras for ArchivesActivity. Launches overwrite "from" and sometimes "statusList"
	 * before each start, so any key not overwritten keeps the value from an earlier launch.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Five slots in the order ID card, bank, address, contact, media: 2 means finished, 0 not
	 * finished, and 3 is the value resetStatusList writes. onResume may replace the whole list
	 * with a saved one.
	 */
	private ArrayList<Integer> statusList = new ArrayList<>();

	/**
	 * Any subStauts outside 1–5 yields 100, the passed state. For example, 3 gives 21, and 5 gives
	 * 30 only when fefuse reports isModify, otherwise 31.
	 */
	private int toLimitStatus(int subStatus) {
		int limitStatus = 100;
		switch (subStatus) {
			case 1:
				limitStatus = 10;
				break;
			case 2:
				limitStatus = 10;
				break;
			case 3:
				limitStatus = 21;
				break;
			case 4:
				limitStatus = 20;
				break;
			case 5:
				if (homeStatusInfo != null && homeStatusInfo.fefuse != null && homeStatusInfo.fefuse.isModify) {
					limitStatus = 30;
				} else {
					limitStatus = 31;
				}
				break;
			default:
				break;
		}
		return limitStatus;
	}

	/**
	 * 填充认证资料状态列表
	 */
	void fillStatusList(HomeStatusInfo.Dataing datas, ArrayList<Integer> statusList) {
		// Same slot order as statusList. Entries are inserted at index i, so callers fill the
		// list only when its size is 0.
		ArrayList<Boolean> localList = new ArrayList<>();
		localList.add(datas.isIdCardFinish);
		localList.add(datas.isBankFinish);
		localList.add(datas.isAddressFinish);
		localList.add(datas.isContactFinish);
		localList.add(datas.isMediaFinish);
		// Index 1 is the bank slot, which the stored IS_ADD_MY_BANK_FINISH flag can force to
		// finished.
		boolean isAddBankFinish = AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
		if (isAddBankFinish) {
			localList.set(1, true);
		}
		// Each true becomes 2 and each false 0. For example, only ID card and bank finished gives
		// [2, 2, 0, 0, 0].
		for (int i = 0; i < localList.size(); i++) {
			if (localList.get(i)) {
				statusList.add(i, 2);
			} else {
				statusList.add(i, 0);
			}
		}
	}

	/**
	 * 判断认证资料是否全部完成
	 */
	boolean isAllFinished(HomeStatusInfo.Dataing datas) {
		// Builds the same five flags as fillStatusList, with the same bank override, and returns
		// true only when none is false.
		ArrayList<Boolean> localList = new ArrayList<>();
		localList.add(datas.isIdCardFinish);
		localList.add(datas.isBankFinish);
		localList.add(datas.isAddressFinish);
		localList.add(datas.isContactFinish);
		localList.add(datas.isMediaFinish);
		boolean isAddBankFinish = AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
		if (isAddBankFinish) {
			localList.set(1, true);
		}
		boolean allFinished = true;
		for (boolean item : localList) {
			if (!item) {
				allFinished = false;
				break;
			}
		}
		return allFinished;
	}

	/**
	 * 弹出提示框
	 */
	private void showFrequentTipsDialog(String message) {
		// Left-aligned message with a single button whose handler only dismisses the dialog.
		final AffirmDialog dialog = new AffirmDialog(activity);
		dialog.setMessageText(message);
		dialog.setMessageGravity(Gravity.LEFT);
		dialog.setCancelable(true);
		dialog.setOkButton(getString(R.string.drawings_dialog_btn),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void findViews() {
		// onBack finishes the hosting activity.
		rootView.findViewById(R.id.header_back).setOnClickListener(this);// 返回
		((TextView) rootView.findViewById(R.id.header_title))
				.setText(R.string.base_limit_title);

		frame_not_login_or_not_open = rootView
				.findViewById(R.id.frame_not_login_or_not_open);// 未登录或者未开通
		tv_not_login_or_not_open = (TextView) frame_not_login_or_not_open
				.findViewById(R.id.tv_not_login_or_not_open);
		tv_not_login_or_not_open.setOnClickListener(this);
		_iv_not_login_or_not_open = (ImageView) frame_not_login_or_not_open
				.findViewById(R.id._iv_not_login_or_not_open);
		tv_not_login_or_not_open_tips = (TextView) frame_not_login_or_not_open
				.findViewById(R.id.tv_not_login_or_not_open_tips);
		tv_task_tips = (TextView) rootView.findViewById(R.id.tv_task_tips);

		frame_approval = rootView.findViewById(R.id.frame_approval);// 正在审核中
		iv_limit_loading = (ImageView) frame_approval
				.findViewById(R.id.iv_limit_loading);
		tv_limit_loading = (TextView) frame_approval
				.findViewById(R.id.tv_limit_loading);

		frame_not_pass = rootView.findViewById(R.id.frame_not_pass);// 未通过
		tv_not_pass_tips = (TextView) frame_not_pass
				.findViewById(R.id.tv_not_pass_tips);
		iv_frame_not_pass = (ImageView) rootView
				.findViewById(R.id.iv_frame_not_pass);

		tv_not_pass_can_modify = (TextView) rootView
				.findViewById(R.id.tv_not_pass_can_modify);// 修改资料
		tv_not_pass_can_modify.setOnClickListener(this);

		frame_pass = rootView.findViewById(R.id.frame_pass);// 通过
		tv_pass_tips = (TextView) frame_pass.findViewById(R.id.tv_pass_tips);
		// Order here does not matter, because showOnlyFrame compares each entry by reference with
		// its target.
		frame_array = new ArrayList<>();
		frame_array.add(frame_not_login_or_not_open);
		frame_array.add(frame_approval);
		frame_array.add(frame_not_pass);
		frame_array.add(frame_pass);

		ll_cr_item = rootView.findViewById(R.id.ll_cr_item);// 信用认证
		ll_cr_item.setOnClickListener(this);
		// Integer tags hold each item's auth status. onClick casts them with (int), so each
		// clickable item gets a tag here before the first click.
		ll_cr_item.setTag(0);// 默认未填写状态
		ll_cr_item.findViewById(R.id.iv_cr_finish).setVisibility(View.GONE);

		ll_tencent_item = rootView.findViewById(R.id.ll_tencent_item);// 腾讯
		ll_tencent_item.setOnClickListener(this);
		ll_tencent_item.setTag(0);// 默认未填写状态
		ll_tencent_item.findViewById(R.id.iv_tc_finish).setVisibility(
				View.GONE);

		ll_au_item = rootView.findViewById(R.id.ll_au_item);// 运营商
		ll_au_item.setOnClickListener(this);
		ll_au_item.setTag(0);// 默认未填写状态
		ll_au_item.findViewById(R.id.iv_au_finish).setVisibility(View.GONE);

		ll_cc_item = rootView.findViewById(R.id.ll_cc_item);// 信用卡
		ll_cc_item.setOnClickListener(this);
		ll_cc_item.setTag(0);// 默认未填写状态
		ll_cc_item.findViewById(R.id.iv_cc_finish).setVisibility(View.GONE);

		limit_progress_view = (LimitProgressView) rootView
				.findViewById(R.id.limit_progress_view);
		// Hidden until refreshFrames reaches status 100 with home status present.
		limit_progress_view.setVisibility(View.GONE);
	}

	private void initProgress() {
		// Scale maximum for the progress bar. refreshFrames feeds it homeStatusInfo.money cast to
		// int, so fractions are dropped.
		limit_progress_view.setmMax(25000);
	}

	private void refreshLimitState() {
		if (firstLoad) {
			showDialogRes(R.string.base_dialog_text_loading);
			firstLoad = false;
		}
		if (UserContext.isLoggedIn()) {
			// The result comes back through onMessage, which then refreshes the panels.
			_homeService.fetchAuthStatusList();
		} else {
			// Logged out: show the login panel with its tips, dim the image, and clear the credit
			// and card marks so an earlier account's state is not left showing.
			showOnlyFrame(frame_not_login_or_not_open);
			setNotLoginNotice(1, R.mipmap.bg_limit_dial,
					R.string.enhance_not_login_btn,
					R.string.enhance_not_login_tips);
			_iv_not_login_or_not_open.setAlpha(0.05f);
			resetItemStates();

			// No request is made in this branch, so the loading dialog is closed at once.
			dismissDialog();
		}

	}

	private void gotoLoginOrRegister() {
		Bundle bundle = new Bundle();
		bundle.putInt("jumpFrom", 7);
		// A stored register-success flag sends the user to login; otherwise registration opens.
		if (ConfigStore.getBoolean("key_register_success")) {
			UiUtils.startActivitySafely(activity, LoginActivity.class, bundle, false);
		} else {
			UiUtils.startActivitySafely(activity, RegisterActivity.class, bundle, false);
		}
	}

	/**
	 * 统一弹窗提示，根据提额状态区分文案
	 */
	private void showZmTip() {
		// Status 100 is the passed state, which gets its own message text.
		if (limitStatus == 100) {
			showFrequentTipsDialog(getString(R.string.limit_zm_pass_tip));
		} else {
			showFrequentTipsDialog(getString(R.string.limit_zm_tip));
		}
	}

	private void showAuTip() {
		// Same choice as showZmTip; shown for a finished operator item and after request 100
		// returns success.
		if (limitStatus == 100) {
			showFrequentTipsDialog(getString(R.string.limit_au_pass_tip));
		} else {
			showFrequentTipsDialog(getString(R.string.limit_au_tip));
		}
	}

	private void showCcTip() {
		// Shown when the card item is already done and after request 200 returns success.
		if (limitStatus == 100) {
			showFrequentTipsDialog(getString(R.string.limit_cc_pass_tip));
		} else {
			showFrequentTipsDialog(getString(R.string.limit_cc_tip));
		}
	}

	private void gotoArchives() {
		// Opens ArchivesActivity at the first slot that is not yet 2, using codes 12, 9, 13, 15
		// and 16 in slot order. When all five are 2 it opens code 14 without the bundle. After
		// resetStatusList every slot is 3, so this picks 12.
		if (statusList.get(0) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, bundle);
		} else if (statusList.get(1) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 9, bundle);
		} else if (statusList.get(2) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 13, bundle);
		} else if (statusList.get(3) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 15, bundle);
		} else if (statusList.get(4) != 2) {
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 16, bundle);
		} else {
			FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
		}
	}

	/**
	 * 根据登录状态和提额状态刷新界面
	 */
	void refreshFrames() {
		// Mirrors the logged-out path of refreshLimitState but passes tips id 0, which hides the
		// tips line.
		if (!UserContext.isLoggedIn()) {
			showOnlyFrame(frame_not_login_or_not_open);
			setNotLoginNotice(1, R.mipmap.bg_limit_dial,
					R.string.enhance_not_login_btn, 0);
			_iv_not_login_or_not_open.setAlpha(0.05f);
			return;
		}

		// If the holder has no status, limitStatus keeps its previous value, so the panel follows
		// the last status that was mapped.
		homeStatusInfo = HomeStatusHolder.homeStatusInfo;
		if (homeStatusInfo != null) {
			limitStatus = toLimitStatus(homeStatusInfo.subStauts);
		}

		/** 根据状态值更新界面状态 **/
		if (limitStatus == 10) {
			showOnlyFrame(frame_not_login_or_not_open);
			_iv_not_login_or_not_open.setAlpha(0.5f);
			setNotLoginNotice(2, R.mipmap.bg_limit_wh,
					R.string.enhance_not_open_btn, 0);
		} else if (limitStatus == 21) {
			showOnlyFrame(frame_approval);
			tv_limit_loading.setText(R.string.enhance_approval_tips);
			rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
			iv_limit_loading.startAnimation(rotateAnim);

		} else if (limitStatus == 20) {
			showOnlyFrame(frame_approval);
			tv_limit_loading.setText(R.string.enhance_approval_tips);
			rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.iv_limit_loading);
			iv_limit_loading.startAnimation(rotateAnim);
		} else if (limitStatus == 30) {
			showOnlyFrame(frame_not_pass);
			tv_not_pass_can_modify.setVisibility(View.VISIBLE);
			iv_frame_not_pass.setAlpha(0.5f);
		} else if (limitStatus == 31) {
			showOnlyFrame(frame_not_pass);
			tv_not_pass_can_modify.setVisibility(View.GONE);
			// A pendingCount of 2 means both tracked items are finished, which switches the tip
			// text.
			if (pendingCount == 2) {
				tv_not_pass_tips
						.setText(R.string.enhance_not_pass_can_not_tips);
			} else {
				tv_not_pass_tips
						.setText(R.string.enhance_not_pass_can_modify_tips);
			}

		} else if (limitStatus == 100) {
			showOnlyFrame(frame_pass);
			if (pendingCount == 2) {
				tv_pass_tips.setText(R.string.enhance_pass_finish_tips);
				tv_task_tips.setText(R.string.enhance_task_finish_all);
			} else {
				tv_pass_tips.setText(R.string.enhance_pass_unfinish_tips);
			}
			if (homeStatusInfo != null) {
				limit_progress_view.setVisibility(View.VISIBLE);
				limit_progress_view
						.setExtractiveValueWithAnim((int) homeStatusInfo.money);
			}
		}
	}

	void resetItemStates() {
		// Only the credit and card items are cleared; setItemState with 0 leaves pendingCount
		// unchanged.
		setItemState(0, ll_cr_item, R.id.iv_cr_finish);
		setItemState(0, ll_cc_item, R.id.iv_cc_finish);
	}

	/**
	 * type becomes the button tag that onClick reads. tipsId 0 hides the tips line, while a
	 * non-zero id only sets its text and leaves its visibility as it was.
	 */
	void setNotLoginNotice(int type, int bgResId, int btnTextId, int tipsId) {
		notLoginOrOpenType = type;
		_iv_not_login_or_not_open.setImageResource(bgResId);
		tv_not_login_or_not_open.setTag(notLoginOrOpenType);
		tv_not_login_or_not_open.setText(btnTextId);
		if (tipsId == 0) {
			tv_not_login_or_not_open_tips.setVisibility(View.INVISIBLE);
		} else {
			tv_not_login_or_not_open_tips.setText(tipsId);
		}
	}

	/**
	 * 启动安全中心页面
	 * 
	 * @param fragmentType
	 *            显示内容
	 * @param extras
	 *            相关参数
	 * @param requestCode
	 *            请求码
	 */
	void startSecurityFor(int fragmentType, Bundle extras, int requestCode) {
		// FRAGMNET_TYPE is written first, so an extras key with the same name would replace it.
		Intent intent = new Intent(activity, SecurityActivity.class);
		intent.putExtra("FRAGMNET_TYPE", fragmentType);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// The result returns to onActivityResult under requestCode: 100 for the operator launch
		// and 200 for the card launch in onClick.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 查询结果设置item的状态值和完成标志
	 */
	void setItemState(int authstatus, View v, int finishId) {
		// The tag always takes the new status, but only 1 and 0 change the finish mark, so any
		// other value keeps the mark as it was. Status 1 also lowers pendingCount.
		v.setTag(authstatus);
		if (authstatus == 1) {
			v.findViewById(finishId).setVisibility(View.VISIBLE);// 显示完成的标志
			pendingCount--;
		} else if (authstatus == 0) {
			v.findViewById(finishId).setVisibility(View.GONE);
		}
	}

	void handleAuthResult(DynaCommonResult resultEntity) {
		// Any retcode other than 200 only shows the server message and leaves the panels
		// unchanged.
		if (200 == resultEntity.retcode) {

			List<ResultItem> itemList = resultEntity.data.getItems("data");
			if (itemList != null && itemList.size() > 0) {
				// Reset only when items arrived, so an empty list keeps the previous count.
				pendingCount = 4;
				for (ResultItem data : itemList) {
					int authstatus = data.getInt("authstatus");
					int authtype = data.getInt("type");
					// Type 0 maps to the credit item and type 3 to the card item; other types are
					// ignored.
					switch (authtype) {
						case 0:
							setItemState(authstatus, ll_cr_item,
									R.id.iv_cr_finish);
							break;
						case 3:
							setItemState(authstatus, ll_cc_item,
									R.id.iv_cc_finish);
							break;
						default:
							break;
					}

				}
			}

			// Runs even for an empty item list, so the panel still follows the holder's status.
			refreshFrames();

		} else {
			showToast(resultEntity.msg);
		}

	}

	/**
	 * 根据提额状态显示不同的界面
	 */
	void showOnlyFrame(View targetFrame) {
		// A target that is not in frame_array hides all four panels.
		for (View frame : frame_array) {
			if (frame == targetFrame) {
				frame.setVisibility(View.VISIBLE);
			} else {
				frame.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onMessage(Message msgObj) {
		super.onMessage(msgObj);
		switch (msgObj.what) {
			case 1610612743:// 获取资料状态成功
				handleAuthResult((DynaCommonResult) msgObj.obj);
			break;
			case 1610612744:// 服务器错误
				showToastResource(R.string.base_server_error_tip);
				// After a server error the panels are still refreshed from the cached holder
				// status.
				refreshFrames();
			break;
			case 1000007:
				refreshFrames();
			break;
		}

	}

	@Override
	public void onBack() {
		activity.finish();
	}

	@Override
	protected void initViews() {
		// Must run before the logged-in branch of refreshLimitState, which calls this service.
		_homeService = ServiceRegistry.get(HomeService.class);
	}

	/**
	 * 跳转到提额之旅
	 */
	void gotoLimitFlow() {

		// from is 3 for subStauts 5 and 1 otherwise, including when no status is loaded.
		if (homeStatusInfo != null && homeStatusInfo.subStauts == 5) {
			bundle.putInt("from", 3);
		} else {
			bundle.putInt("from", 1);
		}

		// No status, or subStauts 1: start from all-zero slots unless a list already exists, apply
		// the bank flag, and open code 12. With a loaded status of any value other than 1, 2 or 5,
		// nothing opens.
		if (homeStatusInfo == null) {
			if (statusList.size() == 0) {
				initStatusList();
			}
			boolean isAddBankFinish = AppSettings.getInstance().getBoolean(
					"IS_ADD_MY_BANK_FINISH");
			if (isAddBankFinish) {
				statusList.set(1, 2);
			}
			bundle.putIntegerArrayList("statusList", statusList);
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, bundle);
		} else if (homeStatusInfo.subStauts == 1) {
			if (statusList.size() == 0) {
				initStatusList();
			}
			boolean isAddBankFinish = AppSettings.getInstance().getBoolean(
					"IS_ADD_MY_BANK_FINISH");
			if (isAddBankFinish) {
				statusList.set(1, 2);
			}
			bundle.putIntegerArrayList("statusList", statusList);
			FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class, 12, bundle);
		} else if (homeStatusInfo.subStauts == 2
				|| homeStatusInfo.subStauts == 5) {
			// All five finished: set IS_LIMIT_TO_TEMPLATE and open code 14 without the bundle.
			if (isAllFinished(homeStatusInfo.dataing)) {
				AppSettings.getInstance().put("IS_LIMIT_TO_TEMPLATE", true);
				FragmentFactory.openActivity(activity, ArchivesActivity.class, 14);
			} else {
				// An existing list is kept, so values from resetStatusList or a saved list take
				// precedence over the server flags here.
				if (statusList.size() == 0) {
					fillStatusList(homeStatusInfo.dataing, statusList);
				}
				boolean isAddBankFinish = AppSettings.getInstance().getBoolean(
						"IS_ADD_MY_BANK_FINISH");
				if (isAddBankFinish) {
					statusList.set(1, 2);
				}
				bundle.putIntegerArrayList("statusList", statusList);

				// Same first-unfinished choice as gotoArchives; for example, [2, 0, 0, 2, 2] opens
				// code 9.
				if (statusList.get(0) != 2) {
					FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
							12, bundle);
				} else if (statusList.get(1) != 2) {
					FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
							9,
							bundle);
				} else if (statusList.get(2) != 2) {
					FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
							13,
							bundle);
				} else if (statusList.get(3) != 2) {
					FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
							15, bundle);
				} else if (statusList.get(4) != 2) {
					FragmentFactory.openActivityWithBundle(activity, ArchivesActivity.class,
							16,
							bundle);
				} else {
					FragmentFactory.openActivity(activity, ArchivesActivity.class,
							14);
				}
			}
		}
	}

	/**
	 * 重置状态标识
	 */
	void resetStatusList() {
		// Fills five slots with 3, which is not 2, so gotoArchives treats every slot as
		// unfinished.
		statusList.clear();
		for (int i = 0; i < 5; i++) {
			statusList.add(i, 3);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On reuse it is first detached from its
		// old parent, because a view can belong to only one parent.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(
					R.layout.fragment_limit, null);
			findViews();
			initProgress();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}

		}
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 100 and 200 come from the operator and card launches in onClick; a true
		// isSuccess extra shows the matching tip.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			boolean authed = data.getBooleanExtra(
					"isSuccess", false);
			if (authed) {
				showAuTip();
			}
		} else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean authed = data.getBooleanExtra(
						"isSuccess", false);
				if (authed) {
					showCcTip();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				onBack();
			break;
			case R.id.tv_not_login_or_not_open:// 未登录或未开通
				// The tag comes from setNotLoginNotice, which stores 1 for logged out and 2 for
				// not opened.
				if (v.getTag() != null) {
					int type = (int) v.getTag();
					switch (type) {
						case 1:// 未登录，跳去登录或注册界面
							gotoLoginOrRegister();
							break;
						case 2:
						case 3:
							// With IS_MODIFY_FOR_NO_REASON set, every slot is reset to 3 and
							// gotoArchives opens code 12; otherwise gotoLimitFlow chooses the
							// screen.
							boolean isModifyModel = AppSettings.getInstance().getBoolean(
									"IS_MODIFY_FOR_NO_REASON");
							if (isModifyModel) {
								AppSettings.getInstance().put("IS_LIMIT_TO_TEMPLATE", true);
								resetStatusList();
								bundle.putInt("from", 3);
								bundle.putIntegerArrayList("statusList", statusList);
								gotoArchives();
							} else {
								gotoLimitFlow();
							}
							break;
					}
				}
			break;
			case R.id.tv_not_pass_can_modify:
				gotoLimitFlow();
			break;
			case R.id.ll_cr_item:// 信用认证
			{
				if (UserContext.isLoggedIn()) {
					// Tag 1 means already verified, so only a tip is shown. Any other value opens
					// the web page if the user record has a URL, and otherwise shows a toast.
					int authRCStatus = (int) ll_cr_item.getTag();
					if (authRCStatus == 1) {
						showZmTip();
					} else {
						String url = UserContext.getUser().zmxyAuthUrl;
						if (StringUtils.isNotEmpty(url)) {
							Bundle options = new Bundle();
							options.putString("url", url);
							options.putString("title",
									getString(R.string.limit_zmxx_web_title));
							UiUtils.startActivitySafely(activity, WebActivity.class,
									options, false);
						} else {
							showToastResource(R.string.zmxx_url_null_tips);
						}
					}
				} else {
					gotoLoginOrRegister();
				}
			}
			break;
			case R.id.ll_au_item:// 运营商认证
			{
				if (UserContext.isLoggedIn()) {
					// handleAuthResult never updates this item, so its tag stays the 0 set in
					// findViews. The phone-number check below then decides between the
					// virtual-number tip and the security screen.
					int status = (int) ll_au_item.getTag();
					if (status == 1) {
						showAuTip();
					} else {
						if (UiUtils.isVirtualPhoneNumber(UserContext.getUser().getMobile())) {
							showFrequentTipsDialog(getString(R.string.limit_au_virtual_tip));
						} else {
							Bundle options = new Bundle();
							options.putInt("authstatus", status);
							options.putInt("limitstatu", limitStatus);
							startSecurityFor(25,
									options, 100);
						}
					}
				} else {
					gotoLoginOrRegister();
				}
			}
			break;

			case R.id.ll_cc_item:// 信用卡认证
			{
				if (UserContext.isLoggedIn()) {
					// Status 1 here comes from a type 3 auth item.
					int status = (int) ll_cc_item.getTag();
					if (status == 1) {
						showCcTip();
					} else {
						Bundle options = new Bundle();
						options.putInt("limitstatu", limitStatus);
						startSecurityFor(11,
								options, 200);
					}
				} else {
					gotoLoginOrRegister();
				}
			}
			break;
			default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the loader only for status 20, and only once an animation has been loaded.
		if (limitStatus == 20 && rotateAnim != null) {
			iv_limit_loading.clearAnimation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLimitState();
		// refreshLimitState runs first, but a logged-in fetch answers later, so limitStatus here
		// is the value from before that answer.
		if ((limitStatus == 20 || limitStatus == 21) && rotateAnim != null) {
			iv_limit_loading.startAnimation(rotateAnim);
		}
		// A saved list replaces statusList entirely.
		ArrayList<Integer> tempList = AppSettings.getInstance().getObject("TEMPLATE_STATUS_FLAGS", ArrayList.class);
		// statusList is read only by the navigation methods, so the replacement affects later
		// clicks, not the panels just drawn.
		if (tempList != null) {
			statusList = tempList;
		}
	}

	/**
	 * 初始化状态标识封装
	 */
	void initStatusList() {
		// Five zeros, after which the bank flag can mark slot 1 as 2. gotoLimitFlow applies the
		// same flag again after calling this.
		statusList.clear();
		for (int i = 0; i < 5; i++) {
			statusList.add(i, 0);
		}
		boolean isAddBankFinish = AppSettings.getInstance().getBoolean("IS_ADD_MY_BANK_FINISH");
		if (isAddBankFinish) {
			statusList.set(1, 2);
		}
	}
}
