/*
 * Start page for answering. It shows a countdown in hours, minutes and seconds, and its start
 * button replaces it in frame_question with a QuestionAnswerFragment for question 0. That button
 * also reveals the top strip container. The countdown length comes from the "countDown" argument
 * in milliseconds, and when it runs out the activity finishes. onCreateView binds the text views
 * before reading arguments, so they exist before the timer can tick; onDestroy cancels the timer.
 */
package com.taldania.finance.activity.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.AskActivity;

/**
 * 答题首页，显示倒计时并开始答题
 */
public class QuestioniHomeFragment extends BasicFragment implements View.OnClickListener {
    private AskActivity activity;
    private String expectTime;
    /**
     * 倒计时
     */
    private long countDown;

    /**
     * Kept so onDestroy can cancel it; it stays null when countDown is 0.
     */
    private CountDown timer;
    /**
     * 根布局
     */
    private View rootView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    /**
     * 读取页面数据
     *
     * @see #startCountdown()
     */
    void readArguments() {
        Bundle args = getArguments();
        expectTime = args.getString("expectTime");
        countDown = args.getLong("countDown", 0);
        // A zero or missing countDown starts no timer, so the digits stay as the layout defines
        // them.
        if (countDown != 0) {
            startCountdown();
        }
    }

    /**
     * 初始化view
     */
    void bindViews() {
        rootView.findViewById(R.id.tv_question_go).setOnClickListener(this);
        hourView = (TextView) rootView.findViewById(R.id.tv_question_hour);
        minuteView = (TextView) rootView.findViewById(R.id.tv_question_minute);
        secondView = (TextView) rootView.findViewById(R.id.tv_question_second);

    }

    /**
     * 启动倒计时
     */
    void startCountdown() {
        // Ticks every 1000 ms until countDown milliseconds have passed.
        timer = new CountDown(countDown, 1000);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_question_go:
                QuestionAnswerFragment questionFragment = new QuestionAnswerFragment();
                Bundle args = new Bundle();
                args.putInt("question_index", 0);
                questionFragment.setArguments(args);
                // commitAllowingStateLoss lets the replace run even after state has been saved,
                // though the change is then not part of that saved state.
                getFragmentManager().beginTransaction().replace(R.id.frame_question, questionFragment)
                        .commitAllowingStateLoss();
                // Shows the container for the question number strip alongside the first question.
                activity.findViewById(R.id.frame_question_top).setVisibility(View.VISIBLE);
                recordAction("AE00124");
                break;
        }
    }

    /**
     * 开始答题时间计时器
     */
    private class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Running out of time closes the whole activity.
            activity.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdownText(millisUntilFinished);
        }
    }

    /**
     * 更新文本，显示倒计时
     *
     * @param millisUntilFinished
     */
    private synchronized void updateCountdownText(long millisUntilFinished) {
        // Splits the remaining time into whole hours, minutes and seconds, each truncated:
        // 3,725,000 ms gives 1 h, the remaining 125,000 gives 2 min and the remaining 5,000 gives
        // 5 s. The numbers have no zero padding, so five seconds shows as "5".
        long inHours = millisUntilFinished / (1000 * 60 * 60);
        long secInMins = millisUntilFinished - inHours * (1000 * 60 * 60);
        long inMins = secInMins / (1000 * 60);
        long secInSecs = secInMins - inMins * 1000 * 60;
        long inSecs = secInSecs / (1000);
        hourView.setText(String.valueOf(inHours));
        minuteView.setText(String.valueOf(inMins));
        secondView.setText(String.valueOf(inSecs));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = (AskActivity) getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_home, null);
            bindViews();
            readArguments();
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
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops further ticks and the finishing call after the fragment is
            // destroyed.
            timer.cancel();
        }
    }
}
