/*
 * Drives the home screen's supplementary-information step: a countdown, a list of verification
 * items whose state comes from the server, and submit and quit buttons. onCreateView binds the
 * items, starts a once-per-second countdown on the base class's handler, and requests the
 * authorization list; the list is requested again on every onResume. Server replies arrive in
 * onMessage. The list reply marks items done through handleResult, and the submit reply stops the
 * countdown and asks the home screen to refresh. Each item's view tag holds a Boolean done flag,
 * which onClick checks before opening SecurityActivity, whose result comes back through
 * onActivityResult.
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
import com.taldania.finance.activity.SecurityActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.auth.HomeService;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.AffirmDialog;
import com.taldania.finance.view.ItemEnterView;
import com.taldania.finance.view.SuppInforLoadingView;

import java.util.List;

/**
 * 首页补全资料Fragment
 */
public class SupplementInformationFragment extends BaseHomeFragment
        implements View.OnClickListener {

    /**
     * Set once in onCreateView and used as the context for dialogs, intents and broadcasts.
     */
    private Activity mActivity;

    private View mRootView;

    /**
     * Each item's tag is a Boolean done flag, false until a server reply or a returned page marks
     * the item done.
     */
    private ItemEnterView mItemTencent, mItemCreditSesame, mItemOperator, mItemCreditCard;

    private TextView mTvCountDownTime;

    /**
     * Reused on every tick so that no new builder is created each second; created in
     * startCountDown.
     */
    private StringBuilder mTimeBuilder;

    /**
     * Resolved from ServiceRegistry in initViews. Fetching and submitting both go through this
     * service, and its replies come back as messages to onMessage.
     */
    private HomeService mHomeService;

    /**
     * Animated toward the remaining time on each tick; stopped when the countdown ends or a submit
     * succeeds.
     */
    private SuppInforLoadingView mSuppInforLoadingView;

    /**
     * 区别同意与不同意类型
     */
    private String mSubmitType = "1";

    // 请求码
    private static final int REQ_CODE_AU_INFO = 100;
    /**
     * Request codes that route SecurityActivity results back to onActivityResult: one for the
     * operator item, one for the card item.
     */
    private static final int REQ_CODE_CC_INFO = 200;

    // 倒计时时间
    private long mLeftTimeLong = 1000 * 30 * 60;

    /**
     * 初始化view
     */
    private void findViews() {
        mItemTencent = (ItemEnterView) mRootView.findViewById(R.id.item_tencent);
        mItemTencent.setOnClickListener(this);
        // Tags start as false, and onClick unboxes each tag as a Boolean, so the tags must be set
        // before any tap. This item and the operator item start hidden.
        mItemTencent.setTag(false);
        mItemTencent.setVisibility(View.GONE);

        mItemCreditSesame = (ItemEnterView) mRootView.findViewById(R.id.item_credit_sesame);
        mItemCreditSesame.setOnClickListener(this);
        mItemCreditSesame.setTag(false);

        mItemOperator = (ItemEnterView) mRootView.findViewById(R.id.item_operator);
        mItemOperator.setOnClickListener(this);
        mItemOperator.setTag(false);
        mItemOperator.setVisibility(View.GONE);

        mItemCreditCard = (ItemEnterView) mRootView.findViewById(R.id.item_credit_card);
        mItemCreditCard.setOnClickListener(this);
        mItemCreditCard.setTag(false);

        mTvCountDownTime = (TextView) mRootView.findViewById(R.id.tv_count_down_time);

        // Submit and quit use the same request and differ only in the type they pass.
        mRootView.findViewById(R.id.tv_submit).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_quit).setOnClickListener(this);

        mSuppInforLoadingView =
                (SuppInforLoadingView) mRootView.findViewById(R.id.supplement_loading_view);
    }

    /**
     * 格式化时间
     * 0到9补0，其余直接返回number
     */
    private String formatTwoDigits(int number) {
        // Pads 0 to 9 to two digits, so 7 gives "07" and 12 stays "12"; negative numbers are
        // returned without padding.
        if ((number >= 0) && (number < 10)) {
            return "0" + Integer.toString(number);
        } else {
            return number + "";
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        if (homeStatusInfo != null && homeStatusInfo.prep != null) {
            // countdowntime is in minutes, so 10 becomes 600000 ms. Without prep data,
            // mLeftTimeLong keeps its 30-minute default.
            mLeftTimeLong = homeStatusInfo.prep.countdowntime * 60000L;
        }
        // The first tick is posted rather than run directly, and each tick then reposts itself one
        // second later.
        getHandler().post(countDownRunnable);

        // The runnable clears and rewrites this builder on every tick.
        mTimeBuilder = new StringBuilder();
        showDialogRes(R.string.base_dialog_text_loading);
        // The loading dialog covers the wait until the reply reaches onMessage; the same fetch
        // repeats in onResume.
        mHomeService.fetchAuthStatusList();
    }

    // 记录倒计时多少分钟，多少秒
    Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            // 时间到，停止倒计时
            if (mLeftTimeLong <= 0) {
                // When time is up, the home screen is asked to refresh and no further tick is
                // posted; removeCallbacks also drops any duplicate tick still pending.
                UiUtils.sendHomeUpdateBroadcast(mActivity, 4);
                getHandler().removeCallbacks(this);
                Logger.info(tag, "倒计时结束通知首页刷新数据");
                mSuppInforLoadingView.stopRotation();
            }
            // 处理倒计时
            else {
                // 1s扣除
                mLeftTimeLong -= 1000;

                // 取得可用的分钟和秒
                int minute = (int) mLeftTimeLong / 1000 / 60;
                // Worked tick: 600000 ms becomes 599000, giving minute 9 and second 59, which is
                // shown as 剩余09分59秒. The tick that reaches 0 shows 00分00秒, and the run after it
                // ends the countdown.
                int sec = (int) mLeftTimeLong / 1000 % 60;

                // Clearing lets the builder's buffer be reused instead of allocating a new one
                // each second.
                mTimeBuilder.delete(0, mTimeBuilder.length());

                mTimeBuilder.append("剩余");
                mTimeBuilder.append(formatTwoDigits(minute));
                mTimeBuilder.append("分");
                mTimeBuilder.append(formatTwoDigits(sec));
                mTimeBuilder.append("秒");

                mTvCountDownTime.setText(mTimeBuilder.toString());
                Logger.debug(tag, mTimeBuilder.toString());

                // The loading view is driven by the same remaining milliseconds as the text.
                mSuppInforLoadingView.animateTo(mLeftTimeLong);

                // 1s后重复执行
                getHandler().postDelayed(this, 1000);

            }
        }

    };

    private void showFrequentTipsDialog(String str) {
        // The single OK button only dismisses the dialog; because the dialog is cancelable, a back
        // press also closes it.
        final AffirmDialog dialog = new AffirmDialog(mActivity);
        dialog.setMessageText(str);
        dialog.setMessageGravity(3);
        dialog.setCancelable(true);
        dialog.setOkButton(getString(R.string.drawings_dialog_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    // 打开资料补采相关界面
    void openSecurityPage(int type, Bundle params, int reqCode) {
        // The type goes under the FRAGMNET_TYPE key and any params are merged in; the result
        // returns to onActivityResult with reqCode.
        Intent intent = new Intent(mActivity, SecurityActivity.class);
        intent.putExtra("FRAGMNET_TYPE", type);
        if (params != null) {
            intent.putExtras(params);
        }
        startActivityForResult(intent, reqCode);
    }

    // 更新当前界面的条目
    void updateItemStatus(int authstatus, ItemEnterView enterView) {
        // An authstatus of 1 marks the item done: the description is cleared, the right-side icon
        // is set and the tag becomes true, so the operator and card items then ignore taps. An
        // authstatus of 0 resets the tag to false, and any other value leaves the item unchanged.
        if (authstatus == 1) {
            enterView.setDescText(null);
            enterView.setRightView(R.mipmap.ic_t_right);
            enterView.setTag(true);
        } else if (authstatus == 0) {
            enterView.setTag(false);
        }
    }

    /**
     * 处理消息
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // 提交结果
        if (msg.what == 1610612741) {
            DynaCommonResult result = (DynaCommonResult) msg.obj;
            // A 200 reply and retcode 1260000 (which first shows a toast) both fall through to
            // stop the countdown and refresh the home screen. Any other code shows the server
            // message and returns, so the countdown keeps running.
            if (result.retcode != 200) {
                if (result.retcode == 1260000) {
                    showToast("您的申请已经提交，请耐心等待");
                } else {
                    showToast(result.msg);
                    return;
                }
            }
            getHandler().removeCallbacks(countDownRunnable);
            mSuppInforLoadingView.stopRotation();
            UiUtils.sendHomeUpdateBroadcast(mActivity, 4);
        } else if (msg.what == 1610612742) {
            // This branch and the last one only show a generic server-error toast.
            showToastResource(R.string.base_server_error_tip);
        } else if (msg.what == 1610612743) {
            // The authorization-list reply is handled in handleResult.
            handleResult((DynaCommonResult) msg.obj);
        } else if (msg.what == 1610612744) {
            showToastResource(R.string.base_server_error_tip);
        }
    }

    /**
     * 处理返回的结果，更新UI
     */
    void handleResult(DynaCommonResult result) {
        if (result.retcode != 200) {
            showToast(result.msg);
        } else {
            // Each entry has a type that selects the item and an authstatus. For example, type 2
            // with authstatus 1 marks the operator item done. Unknown types are skipped, and an
            // empty or missing list changes nothing.
            List<ResultItem> estimateItems = result.data.getItems("data");
            if (estimateItems != null && estimateItems.size() > 0) {
                for (ResultItem item : estimateItems) {
                    int type = item.getInt("type");
                    int authstatus = item.getInt("authstatus");

                    switch (type) {
                        case 0:
                            updateItemStatus(authstatus, mItemCreditSesame);
                            break;
                        case 1:
                            updateItemStatus(authstatus, mItemTencent);
                            break;
                        case 2:
                            updateItemStatus(authstatus, mItemOperator);
                            break;
                        case 3:
                            updateItemStatus(authstatus, mItemCreditCard);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // Resolves the service used for fetching the list and for submitting.
        mHomeService = ServiceRegistry.get(HomeService.class);
    }

    //从下一个页面回来的时候，调用这个方法，所以我们要在这里处理数据，更新ui
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need RESULT_OK and an isSuccess extra of true; only then is a tip shown
        // and the item marked done locally, without waiting for the next list fetch.
        if (requestCode == REQ_CODE_AU_INFO && resultCode == Activity.RESULT_OK) {
            boolean success = data.getBooleanExtra("isSuccess", false);
            if (success) {
                showFrequentTipsDialog(getString(R.string.limit_au_tip));
                updateItemStatus(1, mItemOperator);
            }
        }
        else if (requestCode == REQ_CODE_CC_INFO && resultCode == Activity.RESULT_OK
                && data != null) {
            boolean success = data.getBooleanExtra("isSuccess", false);
            if (success) {
                showFrequentTipsDialog(getString(R.string.limit_cc_tip));
                updateItemStatus(1, mItemCreditCard);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 腾讯数据采集按钮
            case R.id.item_tencent:
                showToast("未实现");
                break;
            // 芝麻信息按钮
            case R.id.item_credit_sesame:
                // The URL comes from the current user, and an empty URL shows a tip instead of
                // opening the web page. No result is awaited here, so this item changes only
                // through the next list fetch.
                String authUrl = UserContext.getUser().zmxyAuthUrl;
                if (StringUtils.isNotEmpty(authUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", authUrl);
                    bundle.putString("title", getString(R.string.limit_zmxx_web_title));
                    UiUtils.startActivitySafely(mActivity, WebActivity.class, bundle, false);
                } else {
                    showToastResource(R.string.zmxx_url_null_tips);
                }
                break;
            // 运营商按钮
            case R.id.item_operator:
                // The tag is the done flag, so once it is true, taps do nothing.
                boolean technology = (Boolean) v.getTag();
                if (!technology) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("authstatus", 0);
                    // The page receives authstatus 0, and its result comes back with
                    // REQ_CODE_AU_INFO.
                    openSecurityPage(25, bundle, REQ_CODE_AU_INFO);
                }
                break;
            // 信用卡绑定
            case R.id.item_credit_card:
                if (!(Boolean) v.getTag()) {
                    openSecurityPage(11, null, REQ_CODE_CC_INFO);
                }
                break;
            // 提交按钮
            case R.id.tv_submit:
                mSubmitType = "1";
                showDialogRes(R.string.base_dialog_text_submit);
                // The reply arrives in onMessage, and the dialog shown just before covers the
                // wait.
                mHomeService.submitApply(mSubmitType, "");
                break;
            // 我要放弃
            case R.id.tv_quit:
                // Quit makes the same call as submit, only with type "2".
                mSubmitType = "2";

                showDialogRes(R.string.base_dialog_text_submit);
                mHomeService.submitApply(mSubmitType, "");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call binds the views and starts the countdown; later calls only detach and
        // return the cached root, so the countdown is never restarted.
        if (mRootView == null) {
            mActivity = getActivity();
            mRootView =
                    mActivity.getLayoutInflater().inflate(R.layout.fragment_supplement_infomation,
                            null);
            findViews();
            startCountDown();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the item states each time the fragment comes back, for example after returning
        // from the web page.
        mHomeService.fetchAuthStatusList();
    }
}
