package com.taldania.finance.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taldania.finance.view.DotGroup;

import java.util.ArrayList;

/**
 * Pager adapter that loops over a fixed list of views. Every pager position is mapped back into
 * the list with position % views.size().
 */
public class HomeBannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private ArrayList<View> views;
    private int currentPosition;
    private DotGroup dotGroup;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same modulo mapping as instantiateItem, so the view removed is the one added
        // for this position.
        container.removeView(views.get(position % views.size()));

    }

    @Override
    public int getCount() {
        // 有数据时返回极大值以实现无限循环滑动
        if (views.size() > 0) {
            return Integer.MAX_VALUE;
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the list index, not the raw pager position. For example, position 7 with 3 views
        // gives index 1, and that is also the dot that gets highlighted.
        currentPosition = position % views.size();
        dotGroup.setCurrentDot(position % views.size());
    }

}
