/*
 * Combines an auto-scrolling banner carousel with a dot indicator and a rolling message bar in one
 * layout. Construction inflates the layout, fills the carousel from stored advert records matching
 * the login state, fills the message list from stored system messages, then sets visibility. The
 * flags hasAd, hasMsg and isShowCurView are shared: the loaders and the public setters change
 * them, and loadViews recomputes visibility from them. A failed banner image load is remembered so
 * that retryLoadAds can rebuild the carousel.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import com.taldania.finance.dao.SystemMsgRecord;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.net.http.download.ImageCallback;
import com.taldania.finance.platform.net.http.download.ImageLoader;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.UiUtils;
import com.evsania.statissdk.tracking.StatisFacade;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementRelativeLayout extends RelativeLayout implements
		AdHorizonScrollLayout.OnTouchScrollListener {

	private AdHorizonScrollLayout ads_view;
	private DotGroup dot_group;
	private View v_scroll_msg;
	private RollingTextView tv_scroll_msg;

	private Context context;
	/**
	 * True when the most recent image callback got no bitmap; each callback overwrites it, so only
	 * the last finished load counts.
	 */
	private boolean lastImageLoadStatus;

	// 滚动信息内容
	private List<String> tipContentList = new ArrayList<String>();
	/**
	 * All three start true and are lowered by loadAds, loadMsgs and the public setters before
	 * loadViews reads them.
	 */
	private boolean hasAd = true;
	private boolean hasMsg = true;
	private boolean isShowCurView = true;

	/**
	 * 触摸事件监听：滑动时暂停自动轮播，抬起时恢复
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Any move, or any event while the carousel is already scrolling, pauses auto-scroll;
			// returning false lets the carousel still handle the touch itself.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| ads_view.isScrolling) {
				ads_view.stopAutoScroll();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ads_view.startAutoScroll();
			}

			return false;
		}
	};

	/**
	 * Each constructor stores the context before setUpViews, because inflation and ad loading read
	 * this field.
	 */
	public AdvertisementRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setUpViews();
	}

	public AdvertisementRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setUpViews();
	}

	public AdvertisementRelativeLayout(Context context) {
		super(context);
		this.context = context;
		setUpViews();
	}

	/**
	 * The divider shows only when both banner and messages are shown; the whole layout is hidden
	 * when it is switched off or has neither.
	 */
	private void loadViews() {
		// 改变可视化
		findViewById(R.id.view_banner_devider).setVisibility(
				isShowCurView && hasAd && hasMsg ? View.VISIBLE : View.GONE);

		if (!isShowCurView) {
			// 不显示控件
			setVisibility(View.GONE);
			return;
		}

		setVisibility((hasAd || hasMsg) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 加载广告图片
	 */
	private void loadAds() {
		try {
			// Selects adverts for place 2 whose login flag is 1 when the user is logged in and 2
			// otherwise.
			List<AdvertRecord> adList = AdvertRecord.find(AdvertRecord.class, "appPlace = ? and isLogin = ?",
					String.valueOf(2), String.valueOf(UserContext.isLoggedIn() ? 1 : 2));
			// Clearing first keeps a reload from piling new pages onto the old ones.
			ads_view.removeAllViews();

			if (adList.size() == 0) {
				findViewById(R.id.rel_banner_container)
						.setVisibility(View.GONE);
				hasAd = false;
			} else {
				hasAd = true;
				for (int i = 0; i < adList.size(); i++) {
					AdvertRecord ad = adList.get(i);
					ad.position = i;
					// Selects dot 0 for the first page, though the dot count is only set after the
					// loop.
					if (i == 0) {
						onPageChanged(i);
					}

					// 添加viewpager
					View convertView = LayoutInflater.from(this.context)
							.inflate(R.layout.item_home_banner, null);
					BannerHolder holder = new BannerHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.iv_banner_ad_pic);
					ImageLoader.getInstance().loadImage(this.context, ad.adverturl,
							holder.image, R.drawable.bg_img_loadig,
							R.drawable.bg_img_loadig_fail, new ImageCallback() {

								@Override
								public void onImageLoaded(Object userData,
														  ImageView view, Bitmap bitmap) {
									// A null bitmap marks the load as failed so retryLoadAds will
									// rebuild; a success clears the mark.
									if (bitmap == null) {
										// 标识上一次图片加载状态
										lastImageLoadStatus = true;
										return;
									}
									lastImageLoadStatus = false;
									view.setImageBitmap(bitmap);

								}
							});
					((View) holder.image.getParent()).setTag(ad);
					// The record is read back from the image's parent tag, so each page's click
					// sees its own advert without capturing the loop variable.
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View itemParentView = (View) v.getParent();
							AdvertRecord ad = (AdvertRecord) itemParentView
									.getTag();

							// 判断登录
							if (ad.loginStatus == 1
									&& !UserContext
											.isLoggedIn()) {
								// The cast requires the view to have been created with an Activity
								// context.
								UiUtils.goToLogin(
										(Activity) context,
										1);
							} else {
								// Mode 1 opens the content in WebActivity, mode 3 hands it to the
								// system as a VIEW intent, and mode 2 does nothing; in every
								// non-login case an event is then tracked with opencontent, or
								// adverturl when that is empty.
								if (ad.openmode == 1) {
									if (StringUtils
											.isNotEmpty(ad.opencontent)) {
										Intent intent = new Intent(
												context,
												WebActivity.class);
										intent.putExtra("url",
												ad.opencontent);
										context.startActivity(intent);
									}
								} else if (ad.openmode == 2) {

								} else if (ad.openmode == 3) {
									if (StringUtils
											.isNotEmpty(ad.opencontent)) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(ad.opencontent));
										try {
											context.startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
									}
								}

								// 打点
								StatisFacade.trackEvent("AE00182",
										StringUtils.isEmpty(ad.opencontent) ? ad.adverturl : ad.opencontent);

							}

						}
					});

					ads_view.addView(convertView);
				}
				ads_view.startAutoScroll();
				dot_group.setDotCount(adList
						.size());
				dot_group.setCurrentDot(0);
			}
		} catch (Exception e) {
			// Any failure stops the load where it is; hasAd keeps its last value.
			e.printStackTrace();
		}
	}

	private void loadMsgs() {
		List<SystemMsgRecord> systemMsgList = SystemMsgRecord.listAll(SystemMsgRecord.class);

		if (systemMsgList != null && systemMsgList.size() > 0) {
			for (SystemMsgRecord message:systemMsgList) {
				// Fills the same list that setUpViews handed to the rolling view before this
				// method ran.
				tipContentList.add(message.msgcontent);
			}
			hasMsg = true;
		} else {
			v_scroll_msg.setVisibility(View.GONE);
			hasMsg = false;
		}
	}

	private class BannerHolder {
		ImageView image;
	}

	/**
	 * The child views must be found before loadAds, which uses the carousel and dot group, and
	 * loadViews must run last, after both loaders have set hasAd and hasMsg.
	 */
	void setUpViews() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_advertisement, this);
		ads_view = (AdHorizonScrollLayout) findViewById(R.id.home_ad_autoscrollview);
		ads_view.setEnableOverScroll(false);
		ads_view.setLockAllWhenTouch(true);
		ads_view.setScrollSlop(1.75f);
		ads_view.setAutoCircle(true);
		ads_view.setOnTouchScrollListener(this);
		ads_view.setOnTouchListener(listener);
		ads_view.setSNAP_VELOCITY(20);
		ads_view.setDURATION(100);
		dot_group = (DotGroup) findViewById(R.id.home_dot_group);
		dot_group.setTag("");

		// 消息控件初始化
		v_scroll_msg = findViewById(R.id.ll_rolling_view);
		tv_scroll_msg = (RollingTextView) findViewById(R.id.rtv_ad_msg);
		tv_scroll_msg.setTipList(tipContentList);

		loadAds();

		// 滚动消息
		loadMsgs();

		loadViews();
	}

	@Override
	public void onScrollPosition(int position, int page) {

	}

	@Override
	public void onPageChanged(int curPage) {
		// Guards the call loadAds makes for the first page, in case the dot group has not been
		// found yet.
		if (dot_group == null) {
			return;
		}
		if (dot_group.getVisibility() == View.VISIBLE) {
			dot_group.setCurrentDot(curPage);
		}
	}

	@Override
	public void onTouchScroll(View view, float xMovement, float yMovement) {

	}

	public void retryLoadAds() {
		// Only a failed last image triggers a reload, which rebuilds every page and then
		// recomputes visibility.
		if (lastImageLoadStatus) {
			loadAds();

			loadViews();
		}
	}

	/**
	 * 更新滚动消息并恢复轮播
	 */
	public void refreshMsgs() {
		tv_scroll_msg.setTipList(tipContentList);
		ads_view.startAutoScroll();
	}

	/**
	 * 停止滚动
	 */
	public void pauseAutoScroll() {
		ads_view.stopAutoScroll();
	}

	/**
	 * 设置跑马灯view可见性
	 * 
	 * @param visiable
	 */
	public void setRollingViewVisiable(boolean visiable) {
		// Hides only the text view, not its container, while also updating hasMsg for the divider
		// and overall visibility.
		tv_scroll_msg.setVisibility(visiable ? View.VISIBLE : View.GONE);
		hasMsg = visiable;
		loadViews();
	}

	/**
	 * 设置控件可见性
	 * 
	 * @param isShow
	 */
	public void setShowSelf(boolean isShow) {
		this.isShowCurView = isShow;
		loadViews();
	}

}
