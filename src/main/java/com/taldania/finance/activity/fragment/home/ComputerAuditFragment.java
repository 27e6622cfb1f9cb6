/*
 * Shows a 30-second "assessment in progress" screen, with a progress bar, a percentage and a
 * looping wait animation. The deadline is stored under "computer_audit_time", so a recreated
 * fragment resumes the remaining time rather than restarting. Each one-second tick maps the
 * elapsed seconds onto the bar. When the countdown finishes, the stored deadline is reset and a
 * home-update broadcast with value 3 is sent. The animation stops on pause and destroy and
 * restarts on resume.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.utils.CountdownUtils;
import com.taldania.finance.utils.UiUtils;

import java.text.NumberFormat;

/**
 * Title:计算评估中Fragment
 */
public class ComputerAuditFragment extends BaseHomeFragment {

	/**
	 * Created once per fragment in startTimer, which runs only on the first onCreateView.
	 */
	private CountdownProgressTimer timer;
	private View rootView;
	private Activity activity;
	private ProgressBar progressBar;
	private TextView progressText;
	private String logTag = "ComputerAuditFragment";
	private ImageView waitAnimationView;
	private AnimationDrawable animationDrawable;

	/**
	 * 绑定View.
	 */
	private void bindViews() {
		// The stored "is_show_computer_audit_fragment" flag is set to true whenever the views are
		// bound.
		AppSettings.getInstance().put("is_show_computer_audit_fragment", true);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progressbar);
		progressBar.setProgress(0);
		// 120 units equal 30 seconds at 4 units per second, which is the scale onTick uses.
		progressBar.setMax(120);
		progressText = (TextView) rootView.findViewById(R.id.tv_progress);
		waitAnimationView = (ImageView) rootView.findViewById(R.id.iv_wait_animation);
	}

	/**
	 * 启动计时器.
	 */
	private void startTimer() {
		// The remaining time is the stored deadline minus now. For example, a deadline 12 s ahead
		// starts a 12000 ms timer. If nothing is left, a new 30 s timer starts and its deadline is
		// saved.
		long stored = CountdownUtils.getStoredTime("computer_audit_time");
		long current = System.currentTimeMillis();
		long millis = stored - current;
		if (millis > 0) {
			timer = new CountdownProgressTimer(millis, 1000);
		} else {
			timer = new CountdownProgressTimer(30 * 1000, 1000);
			CountdownUtils.saveExpireTime("computer_audit_time", 30 * 1000);
		}
		timer.start();
		// Assumes the wait image's drawable is an AnimationDrawable; the cast fails otherwise.
		animationDrawable = (AnimationDrawable) waitAnimationView.getDrawable();
		animationDrawable.start();
		dismissDialog();
	}

	/**
	 * 倒计时器.
	 */
	private class CountdownProgressTimer extends CountDownTimer {

		/**
		 * 创建实例.
		 * 
		 * @param millisInFuture
		 *            指定倒计时的总时长
		 * @param countDownInterval
		 *            计数下降的间隔时间
		 */
		public CountdownProgressTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 修改文本
			progressText.setText("100%");
			// 将进度条置于完全状态(100%).
			progressBar.setProgress(progressBar.getMax());
			// Clearing the deadline makes the next startTimer begin a fresh 30 seconds.
			CountdownUtils.resetExpireTime("computer_audit_time");
			UiUtils.sendHomeUpdateBroadcast(activity, 3);
		};

		@Override
		public void onTick(long millisUntilFinished) {
			// Seconds are truncated. For example, 18500 ms gives 18 s left, 12 elapsed, progress
			// 48 and 48/120 = "40%".
			int time = (int) (millisUntilFinished / 1000);
			Logger.debug(logTag, "剩余" + time + "秒");
			int startTime = 30;
			int aimTime = startTime - time;
			int progressValue = 4 * aimTime;
			NumberFormat cutEndZero = NumberFormat.getInstance();
			// No fraction digits are kept, so 4 units (3.33%) shows as "3%".
			cutEndZero.setMaximumFractionDigits(0);
			String progress = cutEndZero.format(((float) progressValue / 120) * 100);
			progressText.setText(progress + "%");
			progressBar.setProgress(progressValue);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The timer starts only when the view is first built, so a reused view keeps the countdown
		// that is already running.
		if (rootView == null) {
			activity = getActivity();
			rootView = activity.getLayoutInflater().inflate(R.layout.fragment_computer_audit, null);
			bindViews();
			// 开启计时
			startTimer();
		} else {
			// 会把rootView从parent中remove掉
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (null != p) {
				p.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}
}
