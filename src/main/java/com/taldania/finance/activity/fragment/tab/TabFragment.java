/*
 * Drives the four-button bottom navigation. A click or setCurrentTab maps a view id to a tab
 * number from 1 to 4 in selectTab. setSelectedTab stores it and converts it to a 0-based
 * currentIndex, and updateTabState restyles the old and new tab; the number is then reported to
 * the host activity's TabSelectCallback. Tab labels and icons come from stored TabRecord rows when
 * exactly four are usable, otherwise from built-in drawables and strings. Red dots follow per-tab
 * counters in AppSettings: refreshRedDots shows them, and a user tap consumes them and broadcasts
 * the change.
 */
package com.taldania.finance.activity.fragment.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldania.finance.R;
import com.taldania.finance.dao.TabRecord;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.ui.BaseFragment;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：主界面导航下方标签切换Fragment
 */
public class TabFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Tab切换回调接口，提供方法：
     * <ul>
     * <li>{@link #onTabSelected(int)} 设定Tab选中状态</li>
     * </ul>
     */
    public interface TabSelectCallback {
        void onTabSelected(int index);
    }

    /**
     * Tab文字
     */
    private TextView[] tabTexts = null;

    /**
     * Tab图标
     */
    private ImageView[] tabIcons = null;
    private View homeTab;
    private View openBoxTab;
    private View limitTab;
    private View myTab;

    private ImageView homeRedDot;
    private ImageView openBoxRedDot;
    private ImageView limitRedDot;
    private ImageView meRedDot;

    /**
     * 上一次选中
     */
    private int lastIndex;

    /**
     * 当前正在显示的Tab ，Tab个数一共4个
     */
    private int currentIndex = 0;

    /**
     * Upper bound that updateTabState uses to clamp indices to 0..3, matching the four-element
     * view and icon arrays.
     */
    private int tabCount = 4;

    private Activity activity;

    private View rootView;
    /**
     * Tab切换回调
     */
    private TabSelectCallback callback;
    /* 是否使用下发的图标 */
    private boolean useRemoteIcons = false;

    /* 当前选中的tab */
    private int selectedTab = 1;
    /*tab数据*/
    private ArrayList<String> tabNames;
    /**
     * Remote icon URLs in TabRecord order; entry i belongs to tab i, so stored rows must be in tab
     * order.
     */
    private List<String> selectedIconUrls;

    private List<String> unselectedIcons;
    /**
     * Local drawables per tab index, used directly in local mode and as Glide placeholder and
     * error images in remote mode.
     */
    private int[] normalIcons;
    private int[] pressedIcons;


    /**
     * Returns early, with no callback, restyling or red-dot handling, when the tab is already
     * selected. isSelectClick is true only for user taps: those hide the tab's dot at once and
     * consume its counter, while selection from code leaves dots alone.
     */
    private void selectTab(int id, boolean isSelectClick) {
        // Each tab has its own counter key: 1 "tabTopNum", 2 "tabRichNum", 3 "tabAmountNum", 4
        // "tabMyNum".
        String redDotKey = "";
        // 记录第几个tab选中 时发现当前选中不会再次选中
        if (id == R.id.rl_home) {
            if (selectedTab == 1) {
                return;
            }
            selectedTab = 1;
            if (isSelectClick) {
                homeRedDot.setVisibility(View.GONE);
            }
            redDotKey = "tabTopNum";
        } else if (id == R.id.rl_open_box) {
            if (selectedTab == 2) {
                return;
            }
            selectedTab = 2;
            if (isSelectClick) {
                openBoxRedDot.setVisibility(View.GONE);
            }
            redDotKey = "tabRichNum";
        } else if (id == R.id.rl_limit) {
            if (selectedTab == 3) {
                return;
            }
            selectedTab = 3;
            if (isSelectClick) {
                limitRedDot.setVisibility(View.GONE);
            }
            redDotKey = "tabAmountNum";
        } else if (id == R.id.rl_my) {
            if (selectedTab == 4) {
                return;
            }
            selectedTab = 4;
            if (isSelectClick) {
                meRedDot.setVisibility(View.GONE);
            }
            redDotKey = "tabMyNum";
        }
        // An id matching none of the four tabs leaves selectedTab unchanged, yet it is still
        // passed through setSelectedTab and reported to the callback.
        setSelectedTab(selectedTab);
        // callback is null after onDetach, so selection must happen while the fragment is
        // attached.
        callback.onTabSelected(selectedTab);
        if (isSelectClick) {
            // consumeRedDot broadcasts selectedTab, which already holds the new tab here.
            consumeRedDot(redDotKey);
        }
    }

    /**
     * 初始化界面
     */
    private void initTabViews() {

        homeTab = rootView.findViewById(R.id.rl_home);
        openBoxTab = rootView.findViewById(R.id.rl_open_box);
        limitTab = rootView.findViewById(R.id.rl_limit);
        myTab = rootView.findViewById(R.id.rl_my);

        homeRedDot = (ImageView) rootView.findViewById(R.id.iv_home_red_dot);
        openBoxRedDot = (ImageView) rootView.findViewById(R.id.iv_open_red_dot);
        limitRedDot = (ImageView) rootView.findViewById(R.id.iv_limit_red_dot);
        meRedDot = (ImageView) rootView.findViewById(R.id.iv_me_red_dot);

        homeTab.setOnClickListener(this);
        openBoxTab.setOnClickListener(this);
        limitTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        tabTexts = new TextView[4];
        tabTexts[0] = (TextView) rootView.findViewById(R.id.tv_home);
        tabTexts[1] = (TextView) rootView.findViewById(R.id.tv_class);
        tabTexts[2] = (TextView) rootView.findViewById(R.id.tv_showcart);
        tabTexts[3] = (TextView) rootView.findViewById(R.id.tv_me);

        // updateTabState never restyles tab 0 at startup: lastIndex and currentIndex both start at
        // 0, and the setSelectedTab(1) call below keeps currentIndex at 0. Tab 0 therefore gets
        // its selected colour and icon state directly here.
        tabTexts[0].setTextColor(UiUtils.getColorById(activity, R.color.yellow_general_lable));

        tabIcons = new ImageView[4];
        tabIcons[0] = (ImageView) rootView.findViewById(R.id.iv_home);
        tabIcons[1] = (ImageView) rootView.findViewById(R.id.iv_class);
        tabIcons[2] = (ImageView) rootView.findViewById(R.id.iv_showcart);
        tabIcons[3] = (ImageView) rootView.findViewById(R.id.iv_me);

        tabIcons[0].setSelected(true);
        setSelectedTab(selectedTab);
    }


    /**
     * 切换Tab选中状态
     */
    private void updateTabState() {
        // Restyles only on change. Example: with lastIndex 0 and currentIndex 2, tab 0 gets its
        // normal icon and gray label, tab 2 its pressed icon and yellow label, and lastIndex
        // becomes 2.
        if (lastIndex != currentIndex) {
            // Clamping to tabCount - 1 keeps larger values from indexing past the four-element
            // arrays.
            int lastIdx = lastIndex > tabCount - 1 ? tabCount - 1 : lastIndex;
            int curIdx = currentIndex > tabCount - 1 ? tabCount - 1 : currentIndex;

            // Remote mode reloads both icons from URLs, with the local drawables as placeholder
            // and error image; local mode only flips the views' selected state.
            if (useRemoteIcons) {
                Glide.with(activity).load(unselectedIcons.get(lastIdx)).placeholder(normalIcons[lastIdx]).error(normalIcons[lastIdx]).into(tabIcons[lastIdx]);
                Glide.with(activity).load(selectedIconUrls.get(curIdx)).placeholder(pressedIcons[curIdx]).error(pressedIcons[curIdx]).into(tabIcons[curIdx]);
            } else {
                tabIcons[lastIdx].setSelected(false);
                tabIcons[curIdx].setSelected(true);
            }
            tabTexts[lastIdx].setTextColor(UiUtils.getColorById(activity, R.color.gray_general_lable));
            tabTexts[curIdx].setTextColor(UiUtils.getColorById(activity, R.color.yellow_general_lable));

            lastIndex = currentIndex;
        }
    }


    /**
     * Assumes tab 0 is the selected one when called: it gets its selected URL with the home
     * pressed drawable, and every other tab gets its unselected URL.
     */
    private void loadRemoteIcons() {
        for (int i = 0; i < tabIcons.length; i++) {
            if (i == 0) {
                Glide.with(activity).load(selectedIconUrls.get(i)).placeholder(R.mipmap.ic_tab_home_pressed).error(R.mipmap.ic_tab_home_pressed).into(tabIcons[0]);
            } else {
                Glide.with(activity).load(unselectedIcons.get(i)).placeholder(normalIcons[i]).error(normalIcons[i]).into(tabIcons[i]);
            }
        }
    }

    /**
     * Must run after initTabViews, because loadRemoteIcons and refreshTabTexts write into tabIcons
     * and tabTexts. The lists are rebuilt on each call, and null rows are skipped.
     */
    void loadTabRecords() {
        tabNames = new ArrayList<>();
        selectedIconUrls = new ArrayList<>();
        unselectedIcons = new ArrayList<>();
        normalIcons = new int[4];
        pressedIcons = new int[4];

        pressedIcons[0] = R.mipmap.ic_tab_home_pressed;
        pressedIcons[1] = R.mipmap.ic_tab_mh_pressed;
        pressedIcons[2] = R.mipmap.ic_tab_limit_pressed;
        pressedIcons[3] = R.mipmap.ic_tab_me_pressed;

        normalIcons[0] = R.mipmap.ic_tab_home_normal;
        normalIcons[1] = R.mipmap.ic_tab_mh_normal;
        normalIcons[2] = R.mipmap.ic_tab_limit_normal;
        normalIcons[3] = R.mipmap.ic_tab_me_normal;

        List<TabRecord> records = TabRecord.listAll(TabRecord.class);
        if (records != null && records.size() > 0) {
            for (TabRecord t : records) {
                if (t != null) {
                    tabNames.add(t.name);
                    selectedIconUrls.add(t.icon_select);
                    unselectedIcons.add(t.icon_unselect);
                }
            }
        }

        // Remote icons are used only with exactly four URLs in each list; for example, three
        // stored rows give three of each, so the local icons are kept.
        if (CollectionUtils.isNotEmpty(unselectedIcons)
                && unselectedIcons.size() == 4
                && CollectionUtils.isNotEmpty(selectedIconUrls)
                && selectedIconUrls.size() == 4) {
            useRemoteIcons = true;
            loadRemoteIcons();
        } else {
            useRemoteIcons = false;
        }
        // Labels are applied in both modes; refreshTabTexts falls back to string resources by
        // itself.
        refreshTabTexts();
    }

    /**
     * Takes the same 1-based tab number that selectTab stores; other values are ignored. Unlike a
     * tap, it does not clear red dots.
     */
    public void setCurrentTab(int code) {
        switch (code) {
            case 1:
                selectTab(R.id.rl_home, false);
                break;
            case 2:
                selectTab(R.id.rl_open_box, false);
                break;
            case 3:
                selectTab(R.id.rl_limit, false);
                break;
            case 4:
                selectTab(R.id.rl_my, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // Message 555555 reruns onResume, which redraws the red dots from AppSettings.
            case 555555:
                onResume();
                break;
            default:
                break;
        }
    }

    /**
     * 仅仅当应该显示小红点的情况下去减少红点数量
     *
     * @param key 减少红点的key
     */
    void consumeRedDot(String key) {
        // Only a positive counter is consumed: it is set to -1, which refreshRedDots treats like
        // zero, and message 9999999 is broadcast with the current tab number.
        if (AppSettings.getInstance().getInt(key) > 0) {
            AppSettings.getInstance().put(key, Integer.valueOf(-1));
            MessageBus.getInstance().broadcast(9999999, Integer.valueOf(selectedTab));
        }
    }


    /**
     * 刷新所有小红点显示
     */
    public void refreshRedDots() {
        int topNum = AppSettings.getInstance().getInt("tabTopNum");
        int richNum = AppSettings.getInstance().getInt("tabRichNum");
        int amountNum = AppSettings.getInstance().getInt("tabAmountNum");
        int myNum = AppSettings.getInstance().getInt("tabMyNum");
        // A counter above zero shows its dot; zero or less hides it with INVISIBLE, keeping its
        // space, whereas a tap in selectTab removes the dot with GONE.
        if (topNum > 0) {
            homeRedDot.setVisibility(View.VISIBLE);
        } else {
            homeRedDot.setVisibility(View.INVISIBLE);
        }
        if (richNum > 0) {
            openBoxRedDot.setVisibility(View.VISIBLE);
        } else {
            openBoxRedDot.setVisibility(View.INVISIBLE);
        }
        if (amountNum > 0) {
            limitRedDot.setVisibility(View.VISIBLE);
        } else {
            limitRedDot.setVisibility(View.INVISIBLE);
        }
        if (myNum > 0) {
            meRedDot.setVisibility(View.VISIBLE);
        } else {
            meRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public entry that skips selectTab's early return and red-dot handling and never calls the
     * callback. Values outside 1 to 4 are stored but keep the previous currentIndex.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        //选中样式
        switch (selectedTab) {
            case 1:
                currentIndex = 0;
                break;
            case 2:
                currentIndex = 1;
                break;
            case 3:
                currentIndex = 2;
                break;
            case 4:
                currentIndex = 3;
                break;
            default:
                break;
        }
        updateTabState();
    }

    public void refreshTabTexts() {
        // With exactly four names, each non-empty name replaces its label and an empty one keeps
        // the current text; otherwise all four labels come from string resources.
        if (CollectionUtils.isNotEmpty(tabNames) && tabNames.size() == 4) {
            for (int i = 0; i < tabNames.size(); i++) {
                String name = tabNames.get(i);
                if (StringUtils.isNotEmpty(name)) {
                    tabTexts[i].setText(name);
                }
            }
        } else {
            tabTexts[0].setText(getString(R.string.tab_home_lable));
            tabTexts[1].setText(getString(R.string.tab_mh_lable));
            tabTexts[2].setText(getString(R.string.tab_limit_lable));
            tabTexts[3].setText(getString(R.string.tab_me_label));
        }
    }


    @Override
    protected void initViews() {

    }

    /**
     * Returns the 0-based index, while setCurrentTab and the callback use 1-based tab numbers.
     */
    public int getCurrentTab() {
        return currentIndex;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement TabSelectCallback; if it doesn't, attaching fails at
        // once with an exception.
        if (!(activity instanceof TabSelectCallback)) {
            throw new IllegalThreadStateException(
                    "Activity 必须实现该Fragment的TabSelectCallback接口!");
        }
        callback = (TabSelectCallback) activity;
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId(), true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The root view is built once and reused when the view is recreated; on reuse it is
        // detached from its previous parent so it can be added again.
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_tab, null);
            initTabViews();
            loadTabRecords();
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Red dots are redrawn on every resume, so counters changed while the fragment was hidden
        // are picked up.
        refreshRedDots();
    }


}
