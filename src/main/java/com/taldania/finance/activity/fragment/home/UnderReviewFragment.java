/*
 * Shows the home screen's under-review state, with an advertisement area and a link to
 * VerifyActivity. When the status reports a questionnaire in the ASKING state, it asks AnswerView
 * to load answers. The reply arrives in onMessage, which opens AskActivity in a cleared task and
 * waits for its result. If that page returns exit set to true, the host activity is finished. The
 * ad view is refreshed on resume and its auto-scroll is paused on destroy.
 */
package com.taldania.finance.activity.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.AskActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.api.user.data.AskResult;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.account.AnswerView;
import com.taldania.finance.utils.FragmentFactory;
import com.taldania.finance.view.AdvertisementRelativeLayout;

/**
 * 首页审核中Fragment
 */
public class UnderReviewFragment extends BaseHomeFragment
        implements View.OnClickListener {

    private Activity mActivity;

    private View mRootView;

    /**
     * Refreshed in onResume and paused in onDestroy.
     */
    private AdvertisementRelativeLayout mAdRLView;

    private TextView mTvViewProgress;

    /**
     * Resolved in initViews; findViews uses it to start loading answers.
     */
    private AnswerView mAnswerView;

    /**
     * Identifies the AskActivity result in onActivityResult.
     */
    private int askRequestCode = 5555;

    /**
     * 初始化view
     */
    private void findViews() {
        mTvViewProgress = (TextView) mRootView.findViewById(R.id.tv_view_progress);
        mTvViewProgress.setOnClickListener(this);

        mAdRLView = (AdvertisementRelativeLayout) mRootView.findViewById(R.id.ad_rl_view);

        // Only ASKING starts loading; a null status or any other status leaves the page as it was
        // laid out.
        if (homeStatusInfo != null && homeStatusInfo.askStatus != null) {
            if (homeStatusInfo.askStatus.equals("ASKING")) {
                mAnswerView.loadAnswers();
            }
            else if (homeStatusInfo.askStatus.equals("NOASK")) {

            }
            else if (homeStatusInfo.askStatus.equals("COMPLETE")) {

            }
            else if (homeStatusInfo.askStatus.equals("EXPIRED")) {

            }
        }

    }

    /**
     * 处理消息
     */
    @Override
    protected void onMessage(Message msg) {
        // 首页处理答卷的返回消息
        if (msg.what == 536870929) {
            // A non-200 code or a null questionInfos is only logged, and nothing is shown to the
            // user.
            AskResult result = (AskResult) msg.obj;

            if (result.retcode != 200) {
                Logger.info(tag, result.msg);
            } else {
                // 无问题则什么都不干
                if (result.questionInfos == null) {
                    Logger.info(tag, "没有返回调查问卷列表");
                } else {
                    Intent intent = new Intent(mActivity, AskActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task before
                    // AskActivity starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The whole AskResult is passed as the askInfo extra.
                    intent.putExtra("askInfo", result);
                    startActivityForResult(intent, askRequestCode);
                }
            }
        }
    }

    @Override
    protected void initViews() {
        mAnswerView = ServiceRegistry.get(AnswerView.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the extra are checked, not resultCode; a missing extra counts
        // as false.
        if (requestCode == askRequestCode && data != null) {
            boolean needFinish = data.getBooleanExtra("exit", false);
            if (needFinish) {
                mActivity.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates the view and binds it; later calls detach the cached root from
        // its old parent and return it.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView = mActivity.getLayoutInflater().inflate(R.layout.fragment_under_review, null);
            findViews();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_view_progress:
                // Unlike the other home fragments' progress links, this one passes a title and
                // records no action.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.progress_borrow_detail_title));
                FragmentFactory.openActivityWithBundle(mActivity, VerifyActivity.class,
                        22, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdRLView is set only after onCreateView has run, hence the null check.
        if (mAdRLView != null) {
            mAdRLView.pauseAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdRLView.refreshMsgs();
    }

}
