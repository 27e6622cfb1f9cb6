/*
 * Builds a self-scrolling banner strip from stored advert records and keeps a row of indicator
 * dots in step with it. Construction inflates the layout, configures the horizontal scroller,
 * fills it with one image page per advert, and sizes the banner to a third of the screen width.
 * The scroller reports page changes back through onPageChanged, which moves the current dot. A
 * touch listener pauses auto-scroll while the user drags and resumes it on release. Each page's
 * image parent carries its AdvertRecord as a tag, which the click handler reads to choose between
 * login, an in-app web page or an external view intent.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldania.finance.R;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.dao.AdvertRecord;
import com.taldania.finance.platform.net.http.download.ImageCallback;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.ScreenUtils;
import com.taldania.finance.utils.UiUtils;
import com.evsania.statissdk.tracking.StatisFacade;

import java.util.List;

/**
 * 首页banner广告栏
 */
public class AdvertisementRelativeLayoutAlone extends RelativeLayout implements AdHorizonScrollLayout.OnTouchScrollListener {
	
	private AdHorizonScrollLayout scrollLayout;
	private DotGroup dotGroup;
	
	private Context context;
	/**
	 * Written by the callback of whichever banner image finished loading last, so a later success
	 * clears an earlier failure; refreshAds reloads only while it is true.
	 */
	private boolean imageLoadFailed;

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any move, or any event while the scroller is mid-scroll, pauses auto-scroll;
			// returning false still lets the scroller handle the touch itself.
			if (event.getAction() == MotionEvent.ACTION_MOVE || scrollLayout.isScrolling) {
				scrollLayout.stopAutoScroll();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				scrollLayout.startAutoScroll();
			}
			return false;
		}
	};
	
	public AdvertisementRelativeLayoutAlone(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public AdvertisementRelativeLayoutAlone(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public AdvertisementRelativeLayoutAlone(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Order matters: the scroller and dot group must be found before loadAdvertisements uses them,
	 * and adjustBannerHeight reads the container inflated here.
	 */
	void initViews() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_advertisement_alone, this);
		
		scrollLayout = (AdHorizonScrollLayout) findViewById(R.id.home_ad_autoscrollview);
		scrollLayout.setEnableOverScroll(false);
		scrollLayout.setLockAllWhenTouch(true);
		scrollLayout.setScrollSlop(1.75f);
		scrollLayout.setAutoCircle(true);
		scrollLayout.setOnTouchScrollListener(this);
		scrollLayout.setOnTouchListener(touchListener);
		scrollLayout.setSNAP_VELOCITY(20);
		scrollLayout.setDURATION(100);

		dotGroup = (DotGroup) findViewById(R.id.home_dot_group);
		dotGroup.setTag("big");

		loadAdvertisements();
		
		adjustBannerHeight();
	}

	private void loadAdvertisements() {
		try {
			List<AdvertRecord> list;
			if (UserContext.isLoggedIn()) {
				// The isLogin filter value follows the current session, 1 when logged in and 2
				// otherwise, while appPlace is always 2.
				list = AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2), String.valueOf(1));
			} else {
				list = AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?", String.valueOf(2), String.valueOf(2));
			}
	
			// Clearing first lets refreshAds call this again without duplicating pages.
			scrollLayout.removeAllViews();
			
			if (list.size() == 0) {
				// With no records the container is made invisible rather than gone, so it keeps
				// its space; auto-scroll and the dots are not started.
				findViewById(R.id.rel_banner_container).setVisibility(View.INVISIBLE);
				return;
			}
	
			for (int i = 0; i < list.size(); i++) {
				// 获取banner条目数据
				AdvertRecord advert = list.get(i);
				advert.position = i;
	
				if (i == 0) {
					// Marks dot 0 before any page exists; setCurrentDot(0) after the loop repeats
					// this once the dot count is known.
					onPageChanged(i);
				}
				
				// 加载View item
				View convertView = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
				ItemHolder holder = new ItemHolder();
				holder.banner = (ImageView) convertView.findViewById(R.id.iv_banner_ad_pic);
				
				ImageLoader.getInstance().loadImage(context, advert.adverturl, holder.banner, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail, new ImageCallback() {
					@Override
					public void onImageLoaded(Object data, ImageView imageView, Bitmap bitmap) {
						if (bitmap == null) {
							imageLoadFailed = true;
						} else {
							imageLoadFailed = false;
							imageView.setImageBitmap(bitmap);
						}
					}
				});
				
				((View) holder.banner.getParent()).setTag(advert);
				holder.banner.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The record comes back from the parent's tag set just above, so each
						// listener acts on its own page's advert.
						AdvertRecord record = (AdvertRecord) ((View) v.getParent()).getTag();
						// 点击事件
						if (record.loginStatus == 1 && !UserContext.isLoggedIn()) {// 判断登录状态
							UiUtils.goToLogin((Activity) context, 1);
						} else {
							// openmode 1 opens opencontent in WebActivity, 3 hands it to any app
							// that accepts a view intent, and other values open nothing but are
							// still tracked.
							if (record.openmode == 1) {
								if (StringUtils.isNotEmpty(record.opencontent)) {
									Intent intent = new Intent(context, WebActivity.class);
									intent.putExtra("url", record.opencontent);
									context.startActivity(intent);
								}
							} else if (record.openmode == 2) {
								// 暂时不做处理
							} else if (record.openmode == 3) {
								if (StringUtils.isNotEmpty(record.opencontent)) {
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(record.opencontent));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
	
							// 统计
							StatisFacade.trackEvent("AE00182", StringUtils.isEmpty(record.opencontent) ? record.adverturl : record.opencontent);
						}
					}
				});
	
				scrollLayout.addView(convertView);
			}
			
			scrollLayout.startAutoScroll();
	
			// banner指示点
			dotGroup.setDotCount(list.size());
			dotGroup.setCurrentDot(0);
		} catch (Exception e) {
			// A failure while querying or building pages is only printed, and any pages added
			// before it stay in the scroller.
			e.printStackTrace();
		}
	}
	
	private void adjustBannerHeight() {
		int width = ScreenUtils.getScreenWidth((Activity) context);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.rel_banner_container).getLayoutParams();
		// Height is one third of screen width, so a 1080 px wide screen gives a 360 px banner; the
		// container's params object is applied to the scroller.
		params.height = width / 3;
		scrollLayout.setLayoutParams(params);
	}

	@Override
	public void onPageChanged(int position) {
		// Skipped while the dot group is hidden.
		if (dotGroup != null && dotGroup.getVisibility() == View.VISIBLE) {
			dotGroup.setCurrentDot(position);
		}
	}
	
	@Override
	public void onTouchScroll(View view, float x, float y) {
	}

	@Override
	public void onScrollPosition(int direction, int moveNum) {
	}
	
	public void refreshAds() {
		// Reloads every page, but only when the last image callback reported a null bitmap.
		if (imageLoadFailed) {
			loadAdvertisements();
		}
	}
	
	public void startAutoScroll() {
		scrollLayout.startAutoScroll();
	}
	
	public void stopAutoScroll() {
		scrollLayout.stopAutoScroll();
	}
	
	private class ItemHolder {
		ImageView banner;
	}

}
