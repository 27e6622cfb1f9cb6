/*
 * Runs a timed risk questionnaire. Questions and the expiry time come from an AskResult passed in
 * the intent; without one, presenter.loadAnswers is called, and the 536870929 branch of onMessage
 * handles the fetched result. Both paths fill questions, start the expiry countdown and then show
 * the fragments. While the user answers, the fragments call back into showQuestion, selectQuestion
 * and putAnswer, and submitAnswers sends the collected map through the presenter as a JSON array.
 * The countdown closes the page once the server-given expiry time passes.
 */
package com.taldania.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.taldania.finance.R;
import com.taldania.finance.account.AnswerView;
import com.taldania.finance.activity.fragment.QuestionAnswerFragment;
import com.taldania.finance.activity.fragment.QuestionTopFragment;
import com.taldania.finance.activity.fragment.QuestioniHomeFragment;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.model.KeyValue;
import com.taldania.finance.model.QuestionInfo;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险调查Activity
 */
public class AskActivity extends BasicFragmentActivity
{
	// 风险调查的问题对象
	public List<QuestionInfo> questions = new ArrayList<QuestionInfo>();
	// 期望时间，答卷过期时间
	private String expectTime;
	// 期望时间的毫秒数
	private long expectTimeMillis;
	// 服务器时间的毫秒数
	private long serverTimeMillis;
	// 倒计时的毫秒数
	private long countDownMillis;
	// 顶部题号栏
	private QuestionTopFragment topFragment;
	// 存放答题情况
	private Map<Integer, KeyValue> answers = new HashMap<Integer, KeyValue>();

	/**
	 * Taken from ServiceRegistry in initViews; it is used both to fetch the questions and to send
	 * the answers.
	 */
	private AnswerView presenter;

	/**
	 * Time of the previous back press; it is 0 before the first press.
	 */
	private long lastBackPressTime = 0;

	private void loadAskInfo()
	{
		Intent intent = getIntent();
		if (null != intent)
		{
			AskResult askInfo = (AskResult) intent.getSerializableExtra("askInfo");
			if (null != askInfo)
			{
				// Appended to the list, whereas the onMessage path clears the list before adding.
				questions.addAll(askInfo.questionInfos);
				expectTime = askInfo.expectTime;
				// Both times are parsed with the same pattern, so their difference in
				// startCountDown is the time left before the answers expire.
				expectTimeMillis = DateUtils.toMillis(expectTime, "yyyy-MM-dd HH:mm:ss");
				serverTimeMillis = DateUtils.toMillis(askInfo.servertime, "yyyy-MM-dd HH:mm:ss");
				startCountDown();
				showFragments();
				return;
			}
		}
		// Reached only when the intent carries no AskResult; the fragments are then shown only
		// from the onMessage branch.
		presenter.loadAnswers();
	}

	public KeyValue getAnswer(int index)
	{
		// Returns null for an index that has no answer yet.
		if (answers.containsKey(index))
			return answers.get(index);
		return null;
	}

	void setupViews()
	{
	}

	@Override
	protected void initViews()
	{
		presenter = ServiceRegistry.get(AnswerView.class);
	}

	void showFragments()
	{
		topFragment = new QuestionTopFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("question_index", 0);
		topFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_question_top, topFragment)
				.commitAllowingStateLoss();
		// The top question bar is attached, but its frame starts hidden.
		findViewById(R.id.frame_question_top).setVisibility(View.GONE);

		QuestioniHomeFragment home = new QuestioniHomeFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("expectTime", expectTime);
		// countDownMillis is set only by startCountDown, so this method must run after it, as both
		// callers do.
		bundle2.putLong("countDown", countDownMillis);
		home.setArguments(bundle2);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_question, home).commitAllowingStateLoss();
	}

	/**
	 * Each call builds a new QuestionAnswerFragment for the given index and replaces whatever
	 * occupies the question frame.
	 */
	public void showQuestion(int index)
	{
		QuestionAnswerFragment fragment = new QuestionAnswerFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("question_index", index);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_question, fragment).commitAllowingStateLoss();
	}

	public void selectQuestion(int index)
	{
		// Relies on showFragments having already created topFragment.
		topFragment.highlightQuestion(index);
	}

	public void putAnswer(int index, String qcode, String acode)
	{
		KeyValue kv = new KeyValue(qcode, acode);
		// Keyed by question index, so answering the same question again replaces the earlier
		// choice.
		answers.put(index, kv);
	}

	public void submitAnswers()
	{
		showLoadingDialog(R.string.base_dialog_text_submit);
		JSONArray jsonArray = new JSONArray();
		// Iterates in HashMap order, so the array is not necessarily sorted by question index.
		for (Map.Entry<Integer, KeyValue> entry : answers.entrySet())
		{
			KeyValue kv = entry.getValue();
			JSONObject jo = new JSONObject();
			try
			{
				// Each answer becomes {"bocquestioncode": qcode, "bocanswercode": acode}; a pair
				// that fails to serialize is printed and left out of the array.
				jo.put("bocquestioncode", kv.key);
				jo.put("bocanswercode", kv.value);
				jsonArray.put(jo);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		String answers = jsonArray.toString();
		presenter.submitAnswers(answers);
	}

	public void slideOutQuestion()
	{
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fragment_slide_out_to_left);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_question);
		View fragmentView = fragment.getView();
		// When the current fragment has no view, no animation is played.
		if (null != fragmentView)
		{
			anim.setAnimationListener(new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
				}
			});
			fragmentView.startAnimation(anim);
		}
	}

	void startCountDown()
	{
		// Example: an expiry of 10:30:00 with a server time of 10:00:00 gives 1,800,000 ms. Ticks
		// come every 1000 ms, but only onFinish acts; a non-positive difference ends the page at
		// once.
		countDownMillis = expectTimeMillis - serverTimeMillis;
		new ExpiryTimer(countDownMillis, 1000).start();
	}

	// 答卷过期后关闭页面
	class ExpiryTimer extends CountDownTimer
	{

		public ExpiryTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millis)
		{

		}

		@Override
		public void onFinish()
		{
			// Closes the questionnaire when time runs out, however many questions have been
			// answered.
			finish();
		}

	}

	@Override
	protected void onMessage(Message msg)
	{
		// BasicFragmentActivity.onMessage is empty, so every code this page needs is handled here.
		super.onMessage(msg);
		if (msg.what == 536870931)
		{
			dismissLoadingDialog();
			DynaCommonResult result = (DynaCommonResult) msg.obj;
			// A non-200 retcode shows the server message and keeps the page open; a 200 retcode
			// opens MainActivity.
			if (result.retcode != 200)
			{
				showToast(result.msg);
			} else
			{
				showToast("问卷调查已经填写");
				UiUtils.startActivitySafely(this, MainActivity.class, null, true);
			}
		} else if (msg.what == 536870932)
		{
			dismissLoadingDialog();
			showToastResource(R.string.base_server_error_tip);
			// The page is closed after a server error, since there is nothing to retry from.
			finish();
		} else if (msg.what == 1000007)
		{
			dismissLoadingDialog();
		} else if (msg.what == 536870929)
		{
			AskResult result = (AskResult) msg.obj;
			if (result.retcode != 200)
			{
				// On a non-200 retcode the page stays as it is and only the message is logged.
				Logger.debug(tag, result.msg);
			} else
			{
				List<QuestionInfo> questions = result.questionInfos;
				if (null == questions)
				{
					Logger.debug(tag, "没有返回调查问卷列表");
					finish();
				} else
				{
					// Replaces any questions loaded earlier, then sets up the timer and fragments
					// in the same order as loadAskInfo.
					this.questions.clear();
					this.questions.addAll(questions);
					expectTime = result.expectTime;
					expectTimeMillis = DateUtils.toMillis(expectTime, "yyyy-MM-dd HH:mm:ss");
					serverTimeMillis = DateUtils.toMillis(result.servertime, "yyyy-MM-dd HH:mm:ss");
					startCountDown();
					showFragments();
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Example: a press at t followed by one at t+1500 finishes the page with "exit" true in
		// the result. A second press at t+2500 only shows the hint again and restarts the 2000 ms
		// window.
		if ((System.currentTimeMillis() - lastBackPressTime) < 2000)
		{
			Intent i = getIntent();
			i.putExtra("exit", true);
			setResult(RESULT_OK, i);
			finish();
		} else
		{
			showToastResource(R.string.exit_app_tips);
			lastBackPressTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupStatusBar();
		setContentView(R.layout.activity_ask);
		// Runs after setContentView because showFragments places fragments into this layout's
		// frames.
		loadAskInfo();
		setupViews();
	}
}
