/*
 * Shows one multiple-choice question from the hosting AskActivity's question list, builds a
 * tappable row for each of its answers, stores the chosen answer back in the activity and moves
 * on. onCreateView inflates the layout once and loads the question named by the "question_index"
 * argument. It then binds the views and builds the answer rows; later calls reuse the cached root
 * view. Every click arrives at onClick: answer rows record the answer at once and ask the activity
 * for the next question after 500 ms, while the previous, next and submit buttons navigate or
 * submit. Answers live in the activity and are read back through getAnswer(index), so a stored
 * answer preselects its row when the rows are built.
 */
package com.taldania.finance.activity.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.AskActivity;
import com.taldania.finance.model.Answer;
import com.taldania.finance.model.KeyValue;
import com.taldania.finance.model.QuestionInfo;

import java.util.List;

/**
 * 问题回答页面
 */
public class QuestionAnswerFragment extends BasicFragment implements View.OnClickListener {
    /**
     * Cast from getActivity in onCreateView; it owns the question list and every stored answer.
     */
    private AskActivity activity;
    private View rootView;
    private TextView questionContent;
    private LinearLayout answerWrap;
    /**
     * Zero-based position in activity.questions, taken from the arguments and moved by the
     * navigation methods.
     */
    private int questionIndex;
    private int questionCount;
    private QuestionInfo questionInfo;
    /**
     * The rows' tags are positions in this list.
     */
    private List<Answer> answers;
    private TextView previousButton;
    private TextView nextButton;
    private boolean pendingAdvance;

    /**
     * 问题回答点击事件，记录答案并显示下一个问题
     *
     * @param v
     */
    void onAnswerSelected(View v) {
        // answerWrap holds divider Views as well as answer rows, so only TextView children change
        // state: the tapped row is selected and highlighted, and every other row is deselected and
        // set back to black.
        for (int i = 0; i < answerWrap.getChildCount(); i++) {
            View view = answerWrap.getChildAt(i);
            if (v == view) {
                if (view instanceof TextView) {
                    v.setSelected(true);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.yellow_general_lable));
                }
            } else {
                if (view instanceof TextView) {
                    answerWrap.getChildAt(i).setSelected(false);
                    // Resources are read here only while the fragment is attached to its activity.
                    if (isAdded()) {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.black_general_label));
                    }
                }
            }
        }
        // Clicks other than submit are ignored until the delayed move runs, so a second tap during
        // the 500 ms delay cannot record again or advance twice.
        pendingAdvance = true;
        // Only the move is delayed, so the highlighted choice stays on screen briefly;
        // recordAnswer below runs immediately, before the delayed showNextQuestion.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingAdvance = false;
                showNextQuestion();
            }
        }, 500);
        // Stores the answer now, so getAnswer(questionIndex) is already non-null while the advance
        // is still pending.
        recordAnswer(v);
    }

    /**
     * 通过activity传递问题数据
     *
     * @return
     */
    boolean loadQuestionData() {
        // A null or empty list returns false, and onCreateView then shows a toast and finishes the
        // activity instead of binding views.
        if (activity.questions == null || activity.questions.size() == 0) {
            return false;
        }
        // The fragment must be created with an arguments Bundle, as QuestioniHomeFragment does
        // when it starts question 0.
        Bundle args = getArguments();
        // Defaults to 0; the index is passed to get(), so it must lie in 0..size-1 or the list
        // throws.
        this.questionIndex = args.getInt("question_index", 0);
        this.questionCount = activity.questions.size();
        this.questionInfo = activity.questions.get(questionIndex);
        return true;
    }

    /**
     * 记录所选答案
     *
     * @param v
     */
    private void recordAnswer(View v) {
        // The tag is the row's position set in populateAnswers; tapping the third row gives tag 2
        // and the code of answers.get(2).
        int answerIndex = (Integer) v.getTag();
        String answerCode = answers.get(answerIndex).bocanswercode;
        String questionCode = questionInfo.bocquestioncode;
        // populateAnswers later compares getAnswer(questionIndex).value with each answer code to
        // find the stored choice.
        activity.putAnswer(questionIndex, questionCode, answerCode);
    }

    /**
     * 显示下一个问题
     */
    private void showNextQuestion() {
        // Advances only while a later question exists; with 5 questions, index 3 moves to 4, but
        // at index 4 the submit button is shown instead.
        if (questionIndex < questionCount - 1) {
            questionIndex++;
            // Asks the activity to slide the current question out, then show and select the new
            // index.
            activity.slideOutQuestion();
            activity.showQuestion(questionIndex);
            activity.selectQuestion(questionIndex);
            // Any question after the first has a predecessor, so previous becomes visible.
            previousButton.setVisibility(View.VISIBLE);
        } else {
            // 显示提交
            rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);

        }
    }

    /**
     * 显示上一个问题
     */
    private void showPreviousQuestion() {
        // Steps the index back by one and asks the activity to show and select that question.
        if (questionIndex < questionCount) {
            questionIndex--;
            activity.slideOutQuestion();
            activity.showQuestion(questionIndex);
            activity.selectQuestion(questionIndex);
        }
    }

    /**
     * 根据当前问题是否回答，决定显示上一个，下一个
     */
    private void updateNavButtons() {
        // Next is offered only once this question has a stored answer.
        if (activity.getAnswer(questionIndex) != null) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        // Position then overrides: the first question hides previous, and the last hides next but
        // shows previous and submit. Any middle question shows previous. With 5 questions and
        // index 4 answered, next stays hidden because submit takes its place.
        if (questionIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else if (questionIndex == questionCount - 1) {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            // 最后一个问题，选择完再去提交
            rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 问题问答提交
     */
    void submitAnswers() {
        // -1 means every question has an answer; otherwise it holds the first unanswered index,
        // since the loop stops at the first gap.
        int unanswered = -1;
        for (int i = 0; i < activity.questions.size(); i++) {
            if (activity.getAnswer(i) == null) {
                unanswered = i;
                break;
            }
        }
        // Only a complete set of answers goes to the activity; any gap shows a toast and nothing
        // is sent.
        if (unanswered == -1) {
            activity.submitAnswers();
        } else {
            showToastResource(R.string.question_submit_user_tips);
        }
    }

    /**
     * 填充当前问题的答案，为每个答案绑定事件
     */
    void populateAnswers() {
        // The number shown is one-based: index 0 appears as "1." followed by the question text.
        questionContent.setText((questionIndex + 1) + "." + questionInfo.questioncontent);
        // Read once and used to preselect the matching row; null when this question has no answer
        // yet.
        KeyValue answer = activity.getAnswer(questionIndex);
        answers = questionInfo.answerList;
        // Each answer adds a divider and then a row, so answerWrap ends up with two children per
        // answer.
        for (int i = 0; i < answers.size(); i++) {
            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_params.setMargins(0, 30, 0, 0);
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(getResources().getColor(R.color.black_general_label));
            textView.setTextSize(14);
            textView.setText(answers.get(i).itemcontent);
            textView.setTag(i);
            textView.setLayoutParams(ll_params);
            // Rows have no id of their own, so onClick sends them to its default branch.
            textView.setOnClickListener(this);
            View divider = new View(activity);
            divider.setBackgroundColor(getResources().getColor(R.color.question_color_divider));
            LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDimensionPixelOffset(R.dimen.divider_header_height));
            divider_params.setMargins(0, 15, 0, 0);
            divider.setLayoutParams(divider_params);
            String tag = answers.get(i).bocanswercode;
            if (answer != null) {
                String selected_ans = answer.value;
                // A row whose code equals the stored value starts selected and lets
                // updateNavButtons show next; this is the only call to updateNavButtons.
                if (selected_ans.equals(tag)) {
                    textView.setSelected(true);
                    updateNavButtons();
                }
            }
            // Submit visibility depends only on the position, so every pass of the loop sets the
            // same value.
            if (questionIndex == questionCount - 1) {
                // 最后一个问题，选择完再去提交
                rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
            }
            Drawable d = getResources().getDrawable(R.drawable.ic_question_answer_selector);// 获取图像对象
            // 调用setBounds()以保证图像尺寸
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            // setCompoundDrawables draws with the drawable's own bounds, so the setBounds call
            // above is what gives the icon its minimum size.
            textView.setCompoundDrawables(d, null, null, null);
            textView.setCompoundDrawablePadding(20);
            answerWrap.addView(divider);
            answerWrap.addView(textView);
        }
    }

    void bindViews() {
        questionContent = (TextView) rootView.findViewById(R.id.tv_question_content);
        answerWrap = (LinearLayout) rootView.findViewById(R.id.ll_answer_wrap);
        // Submit starts hidden; populateAnswers or showNextQuestion reveal it for the last
        // question.
        rootView.findViewById(R.id.tv_answer_submit).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_answer_submit).setOnClickListener(this);
        previousButton = (TextView) rootView.findViewById(R.id.question_previous);
        nextButton = (TextView) rootView.findViewById(R.id.question_next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Both buttons start INVISIBLE, keeping their space; previous returns for any later
        // question, and next is made visible only by updateNavButtons.
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.question__view_divider).setVisibility(View.VISIBLE);
        if (questionIndex != 0) {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only submit gets through while an advance is pending.
        if (pendingAdvance && v.getId() != R.id.tv_answer_submit) {
            return;
        }

        // Button ids choose navigation or submit; any other view is an answer row. Every branch
        // records an action code after its work.
        switch (v.getId()) {
            case R.id.question_previous:
                showPreviousQuestion();
                recordAction("AE00126");
                break;
            case R.id.question_next:
                showNextQuestion();
                recordAction("AE00127");
                break;
            case R.id.tv_answer_submit:
                submitAnswers();
                recordAction("AE00125");
                break;
            default:
                onAnswerSelected(v);
                recordAction("AE00128");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and cached; on later calls it is detached from its old
        // parent before being returned, since a view can have only one parent.
        if (rootView == null) {
            activity = (AskActivity) getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_question_answer, null);
            // With no data the inflated view is returned unbound while the activity finishes.
            boolean loadData = loadQuestionData();
            if (!loadData) {
                showToast("未找到数据");
                activity.finish();
                return rootView;
            }
            bindViews();
            populateAnswers();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }
}
