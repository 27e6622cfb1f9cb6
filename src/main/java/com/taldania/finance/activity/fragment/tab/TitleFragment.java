/*
 * Shows the main screen's title bar: a logo or text title set through setTitleMode, a right icon
 * whose message dot follows the logged-in user's message count, and a step button. Taps on the
 * right icon go to the host activity's TitleCallback. The step button opens the income web page
 * when the user is logged in and the login screen otherwise. The dot is checked again on every
 * resume.
 */
package com.taldania.finance.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.LoginActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;

/**
 * 描述：主界面标题栏Fragment
 */
public class TitleFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = TitleFragment.class.getSimpleName();
    private TitleCallback callback;
    private View rootView;
    private TextView titleText;
    private TextView titleGroupTag;
    private ImageView rightIcon;
    private ImageView messageDot;
    private TextView stepText;
    private Activity activity;
    /**
     * Title mode applied when the views are first created; mode 1 shows the logo.
     */
    private int mode = 1;
    private View bottomLine;

    /**
     * 右侧图片按钮点击事件
     */
    private void onRightClick() {
        // callback is set in onAttach and cleared in onDetach, so this works only while the
        // fragment is attached.
        callback.onTitleRightClick();
    }

    private void updateMessageDot() {
        if (UserContext.isLoggedIn()) {
            // While logged in, the dot is updated only if the right icon is shown, so a hidden
            // icon never gets a dot.
            if (null != rightIcon && rightIcon.getVisibility() == View.VISIBLE) {
                if (UserContext.getUser().messagecount > 0) {
                    messageDot.setVisibility(View.VISIBLE);
                } else {
                    messageDot.setVisibility(View.GONE);
                }
            }
        } else {
            // When logged out, both views are removed with GONE, unlike hideRightIcon, which keeps
            // the icon's space.
            rightIcon.setVisibility(View.GONE);
            messageDot.setVisibility(View.GONE);
        }
    }

    void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        titleGroupTag = (TextView) rootView.findViewById(R.id.tv_title_group_tag);
        rightIcon = (ImageView) rootView.findViewById(R.id.tv_title_right);
        rightIcon.setOnClickListener(this);
        // The icon starts INVISIBLE and the dot GONE until showRightIcon decides from the login
        // state.
        rightIcon.setVisibility(View.INVISIBLE);
        messageDot = (ImageView) rootView.findViewById(R.id.iv_msg_red_dot);
        messageDot.setVisibility(View.GONE);
        stepText = (TextView) rootView.findViewById(R.id.header_right_step);
        stepText.setOnClickListener(this);
        bottomLine = rootView.findViewById(R.id.bottom_line);
        setTitleMode(mode, "", 0);
    }


    /**
     * Mode 1 clears the text and shows the logo as background; mode 2 shows titleStr centred on
     * white. Any other mode leaves the title as it was, and every mode hides the step button.
     */
    public void setTitleMode(int mode, String titleStr, int registerStep) {
        switch (mode) {
            case 1:
                titleText.setText("");
                titleText.setTextColor(getResources().getColor(R.color.black_general_title));
                titleText.setBackgroundResource(R.mipmap.ic_header_logo);
                titleGroupTag.setVisibility(View.GONE);
                break;
            case 2:
                titleText.setText(titleStr);
                titleText.setTextColor(getResources().getColor(R.color.black_general_title));
                titleText.setBackgroundColor(getResources().getColor(R.color.white));
                titleText.setGravity(Gravity.CENTER);
                titleGroupTag.setVisibility(View.GONE);
                break;
        }
        stepText.setVisibility(View.GONE);
    }

    public void setBottomLineVisible(boolean show) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showRightIcon() {
        // Logged out, the icon becomes INVISIBLE and keeps its space; logged in, the dot shows
        // only when messagecount is above zero.
        if (UserContext.isLoggedIn()) {
            rightIcon.setVisibility(View.VISIBLE);
            if (UserContext.getUser().messagecount > 0) {
                messageDot.setVisibility(View.VISIBLE);
            } else {
                messageDot.setVisibility(View.GONE);
            }
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
            messageDot.setVisibility(View.GONE);
        }
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(View.INVISIBLE);
        messageDot.setVisibility(View.GONE);
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TitleCallback; if it doesn't, attaching fails at once
        // with an exception.
        if (!(activity instanceof TitleCallback)) {
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TitleCallback接口!");
        }
        callback = (TitleCallback) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_right:
                onRightClick();
                break;
            case R.id.header_right_step:
                if (UserContext.isLoggedIn()) { //登录了
                    // The income page takes its address from the config key "myincome_url", and
                    // the extras also carry a tag, a refresh flag and a localized title.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", ConfigStore.getString("myincome_url"));
                    bundle.putString("tag", "income");
                    bundle.putString("refresh", "true");
                    bundle.putString("title", activity.getString(R.string.my_in_come_lable));
                    UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
                } else {
                    UiUtils.startActivitySafely(activity, LoginActivity.class, null, false);

                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is built once and reused when the view is recreated; on reuse it is
        // detached from its previous parent so it can be added again.
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_title, null);
            initViews();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the dot on every resume, so changes to the login state or message count made
        // elsewhere show up.
        updateMessageDot();
    }


    /**
     * 主界面标题栏回调接口定义
     */
    public interface TitleCallback {
        /**
         * 标题栏右侧按钮点击回调
         */
        void onTitleRightClick();
    }
}
