/*
 * Shows the home page for the question-timeout state, with a progress link and a tappable span
 * inside a tips text. Tapping the span first checks for the com.tencent.mm package. If it is
 * present, the span copies a fixed literal to the clipboard, and once the copy reads back it
 * broadcasts message 1002 after 3000 ms. onMessage answers 1002 by launching that package through
 * openWechat. The advertisement layout is found once, refreshed in onResume and has its auto
 * scroll paused in onDestroy.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.view.AdvertisementRelativeLayout;

/**
 * 超时借款
 */
public class QuestionTimeoutFragment extends BaseHomeFragment implements View.OnClickListener {

	private Activity activity;
	// 当前页的根view
	private View rootView;

	private TextView tipsText;

	private AdvertisementRelativeLayout adLayout;

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		if (msg.what == 1002) {
			openWechat();
		}
	}

	@Override
	protected void initViews() {
	}

	private class FollowWechatSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			// If the package is missing, the user only gets the install hint, and nothing is
			// written to the clipboard.
			if (!ActivityUtils.isAppInstalled(activity, "com.tencent.mm")) {
				ToastUtils.show(activity, activity.getString(R.string.install_wechat_first));
			} else {
				if (StringUtils.isNotEmpty("examplefinance")) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("wechat", "examplefinance"));
					// The clip is read back and compared with the literal, and the toast and
					// delayed broadcast happen only when the copy is confirmed.
					ClipData primaryClip = cmb.getPrimaryClip();
					if (primaryClip.getItemCount() > 0) {
						ClipData.Item item = primaryClip.getItemAt(0);
						String text = item.getText().toString();
						if (text.equals("examplefinance")) {
							ToastUtils.show(activity, activity.getString(R.string.follow_on_wechat_tip));
							// The broadcast reaches this fragment's onMessage as code 1002 about
							// 3000 ms later, so the app opens after the toast has appeared.
							MessageBus.getInstance().broadcastEmptyDelayed(1002, 3000L);
						}
					}
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Only the colour is set, and super.updateDrawState is not called, so the span text
			// does not get ClickableSpan's default underline.
			ds.setColor(getResources().getColor(R.color.blue_general_lable));
		}

	}

	private void findViews() {
		rootView.findViewById(R.id.tv_view_progress).setOnClickListener(this);

		tipsText = (TextView) rootView.findViewById(R.id.tv_question_timeout_desc_3);

		String string = getString(R.string.question_time_out_tips_4);
		SpannableString ss = new SpannableString(string);
		// The span covers characters 6 to 14 of the tips string, with the end index exclusive.
		// Changing that string resource means moving these offsets, and setSpan throws if they run
		// past the string's length.
		ss.setSpan(new FollowWechatSpan(), 6, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsText.setText(ss);
		// Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
		tipsText.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void initAd() {
		adLayout = (AdvertisementRelativeLayout) rootView.findViewById(R.id.ad_rl_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_view_progress:
			Bundle bundle = new Bundle();
			bundle.putString("title", getString(R.string.progress_borrow_detail_title));
			// The page passes a title string and type 1, but no repayment ID, and 22 is passed
			// through to FragmentFactory unchanged.
			bundle.putInt("type", 1);
			FragmentFactory.openActivityWithBundle(activity, VerifyActivity.class,
					22, bundle);

			recordAction("AE00129");
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			activity = getActivity();

			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_timeout, null);

			findViews();
			initAd();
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
		if (adLayout != null) {
			// Auto scroll is paused before super.onDestroy. adLayout is null when no view was ever
			// created, hence the check.
			adLayout.pauseAutoScroll();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adLayout != null) {
			// The advertisement messages are reloaded on every resume. adLayout stays null until
			// the first onCreateView has run initAd.
			adLayout.refreshMsgs();
		}
	}

	private void openWechat() {
		try {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
			// getLaunchIntentForPackage returns null when the package has no launch entry,
			// startActivity then throws, and the catch shows the install hint instead.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(activity, activity.getString(R.string.install_wechat_first));
		}
	}
}
