package com.taldania.finance.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.view.DotGroup;
import com.evsania.statissdk.tracking.StatisFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pager with one page per image id. It also moves the dot indicator and ends the guide when
 * the account view is tapped.
 */
public class GuideAdapter extends PagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private DotGroup dotGroup;
    private List<View> pages;
    private Activity activity;
    private int[] imageIds;

    public GuideAdapter(Activity activity, ViewPager viewPager, DotGroup dotGroup, int[] imageIds) {
        pages = new ArrayList<>();
        this.activity = activity;
        this.dotGroup = dotGroup;
        this.imageIds = imageIds;
        // Registers itself so every page change moves the dot group.
        viewPager.setOnPageChangeListener(this);
        int count = this.imageIds.length;
        // All pages are inflated up front. The pager only adds and removes these same views, so
        // page count equals imageIds.length.
        for (int i = 0; i < count; i++) {
            View pageView = LayoutInflater.from(this.activity).inflate(R.layout.item_guide, null);
            pages.add(pageView);
        }
    }

    @Override
    public int getCount() {
        return null != pages ? pages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        dotGroup.setCurrentDot(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        ImageView banner = (ImageView) page.findViewById(R.id.iv_guide_banner);
        TextView account = (TextView) page.findViewById(R.id.guide_account);
        banner.setImageResource(imageIds[position]);
        // Every page shares this listener, so tapping the account view on any page finishes the
        // guide.
        account.setOnClickListener(this);
        // The page view itself is returned as the key, which is what isViewFromObject compares
        // against.
        container.addView(page, 0);
        // Only positions 0–2 get text; later pages keep what the layout defines.
        bindGuideText(page, position);
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    private void bindGuideText(View page, int position) {
        TextView title = (TextView) page.findViewById(R.id.guide_title_tv);
        TextView tip = (TextView) page.findViewById(R.id.guide_tip_tv);
        switch (position) {
            case 0:
                title.setText(R.string.guide_borrow);
                tip.setText(R.string.guide_borrow_tip);
                break;
            case 1:
                title.setText(R.string.guide_repay);
                tip.setText(R.string.guide_repay_tip);
                break;
            case 2:
                title.setText(R.string.guide_quick_flush);
                tip.setText(R.string.guide_quick_flush_tip);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_account:
                finishGuide();
                // Still runs after finishGuide, because finish() does not stop the current method.
                StatisFacade.trackEvent("AE00003");
                break;
            default:
                break;
        }
    }

    private void finishGuide() {
        // Stores the flag first. Then the transition override has to follow startActivity directly
        // for Android to apply it.
        ConfigStore.put("KEY_SHOW_GUIDER_1_2", true);
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        activity.finish();
    }
}
