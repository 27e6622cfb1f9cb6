/*
 * Draws a strip of question-number buttons, one for each question in AskActivity's list. Each
 * button is coloured as finished, unfinished or current. onCreateView inflates once, reads the
 * current index and the total, and then builds the buttons; later calls reuse the cached root
 * view. A tap asks the activity to show that question and recolours the strip through
 * highlightQuestion, which is public so other code can recolour it too.
 */
package com.taldania.finance.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.AskActivity;

/**
 * 问题回答顶部显示题号页面
 *
 */
public class QuestionTopFragment extends BasicFragment implements View.OnClickListener {
    private AskActivity activity;
    /**
     * From the "question_index" argument, default 0; it sets only the initial colouring.
     */
    private int currentIndex;
    private View rootView;
    private LinearLayout questionIdWrap;
    private int questionTotal;
    /**
     * Button i gets questionIdViews[i], so questionTotal must not exceed the five ids here.
     */
    private int[] questionIdViews = {R.id.question_1, R.id.question_2,
            R.id.question_3, R.id.question_4, R.id.question_5};

    /**
     * 获取当前问题，总问题数据
     */
    void readArguments() {
        Bundle args = getArguments();
        this.currentIndex = args.getInt("question_index", 0);
        this.questionTotal = activity.questions.size();
    }

    /**
     * 根据答案状态，给题目按钮加背景
     *
     * @param view
     * @param index
     * @param selected_id
     */
    void styleQuestionButton(TextView view, int index, int selected_id) {
        // Colour comes from answer state and is then overridden for the selected index; an
        // answered question that is also current shows the current colour.
        if (activity.getAnswer(index) != null) {
            view.setBackgroundColor(getResources().getColor(R.color.ask_color_finished));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.ask_color_unfinished));
        }
        if (index == selected_id) {
            view.setBackgroundColor(getResources().getColor(R.color.ask_color_do_it));
        }
    }

    public void highlightQuestion(int index) {
        // Child position i is treated as question index i, matching the order in which
        // addQuestionButtons adds them.
        for (int i = 0; i < questionIdWrap.getChildCount(); i++) {
            TextView tv = (TextView) questionIdWrap.getChildAt(i);
            styleQuestionButton(tv, i, index);
        }
    }

    void bindViews() {
        questionIdWrap = (LinearLayout) rootView.findViewById(R.id.ll_question_id_wrap);
    }

    /**
     * 为每个问题显示题号按钮
     */
    void addQuestionButtons() {
        for (int i = 0; i < questionTotal; i++) {
            // MATCH_PARENT with weight 1.0 splits the strip evenly among the buttons, with a 2 px
            // left margin each.
            LinearLayout.LayoutParams qid_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            qid_params.setMargins(2, 0, 0, 0);
            TextView tv = new TextView(activity);
            styleQuestionButton(tv, i, currentIndex);
            tv.setLayoutParams(qid_params);
            tv.setId(questionIdViews[i]);
            // The tag carries the question index that onClick reads back.
            tv.setTag(i);
            tv.setOnClickListener(this);
            questionIdWrap.addView(tv);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_1:
            case R.id.question_2:
            case R.id.question_3:
            case R.id.question_4:
            case R.id.question_5:
                // The tag, not the id, gives the index to show.
                int tag = (Integer) v.getTag();
                activity.slideOutQuestion();
                activity.showQuestion(tag);
                highlightQuestion(tag);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            activity = (AskActivity) getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_top, null);
            readArguments();
            bindViews();
            addQuestionButtons();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
