/*
 * Shows a list of one-line tips that roll upward, using two stacked TextViews that swap roles on
 * each step. setTipList fills the front view and calls flip, which loads the next tip into the
 * other view and starts both slide animations. When the incoming slide ends, its listener flips
 * again, so the cycle repeats. getNextTip walks the list round-robin and splits any tip too wide
 * for one line into two entries in the caller's list.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RollingTextView extends FrameLayout {
	private TextView frontView, backView;
	private Context context;
	private Animation inAnim, outAnim;
	/**
	 * Static, so a value set through setOffset applies to views created afterwards in every
	 * RollingTextView.
	 */
	private static String textColor = "#666666";
	private static int textSize = 14;
	private Drawable bugleIcon, bugleIconAlt;
	/**
	 * Counts tips taken so far; its parity picks which view receives the next tip in flip.
	 */
	private int tipIndex = 0;
	/**
	 * Starts at 0, so the first end-of-animation check always passes.
	 */
	private long lastFlipTime;
	/**
	 * textWidth is the pixel width a tip may take on one line, recomputed by each createTextView
	 * call.
	 */
	private int textWidth, offset = 0;
	private List<String> tipList;
	private ArrayList<String> splitBuffer;

	public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
		initAnimations();
	}

	public RollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		initAnimations();
	}

	public RollingTextView(Context context) {
		super(context);
		this.context = context;
		initViews();
		initAnimations();
	}

	/**
	 * Each animation waits 3 seconds, then slides for 1 second over a distance measured in
	 * multiples of the view's own height.
	 */
	private Animation createAnimation(float startY, float endY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, startY,
				Animation.RELATIVE_TO_SELF, endY);
		anim.setDuration(1000);
		anim.setStartOffset(3000);
		anim.setInterpolator(new DecelerateInterpolator());
		return anim;
	}

	private void initViews() {
		bugleIcon = loadDrawable(R.mipmap.ic_bugle);
		bugleIconAlt = loadDrawable(R.mipmap.ic_bugle);

		frontView = createTextView();
		backView = createTextView();

		addView(backView);
		addView(frontView);

		splitBuffer = new ArrayList<String>();
	}

	/**
	 * A null or empty tip leaves the view's previous text in place.
	 */
	private void fillNextTip(TextView tv) {
		String tip = getNextTip();
		if(!TextUtils.isEmpty(tip)) {
			tv.setText(""+tip);
		}
	}

	public static boolean isListEmpty(List pList) {
		if (pList == null) {
			return true;
		} else {
			return pList.isEmpty();
		}
	}

	private Drawable loadDrawable(int id) {
		Drawable ret = getResources().getDrawable(id);
		ret.setBounds(0, 0, ret.getMinimumWidth(), ret.getMinimumHeight());
		return ret;
	}

	private TextView createTextView() {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
		tv.setCompoundDrawablePadding(20);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLines(1);
        // context must be an Activity because of this cast; densities above 2 get twice the
        // vertical padding.
        if(ScreenUtils.getDensity((Activity) context) <=2){
			tv.setPadding(10, 10, 0, 10);
		}else{
			tv.setPadding(10, 20, 0, 20);
		}

		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(Color.parseColor(textColor));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

		// Reserves room for the icon width, the drawable padding and the left padding. For
		// example, screen width 1080, icon 48, paddings 20 and 10 and offset 0 give 1002.
		textWidth = DefaultSettings.screenWidth - tv.getCompoundDrawablePadding() - bugleIcon.getMinimumWidth()
				- tv.getPaddingLeft() - offset;

		return tv;
	}

	private void initAnimations() {
		// inAnim slides a view up out of sight, and outAnim slides a view up from below into
		// place.
		inAnim = createAnimation(0f, -1f);
		outAnim = createAnimation(1f, 0f);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Flipping from here chains the rolling, limited to one flip per second.
				flipIfDue();
			}
		});
	}

	private void flipIfDue() {
		if((System.currentTimeMillis() - lastFlipTime) >= 1000) {
			lastFlipTime = System.currentTimeMillis();
			flip();
		}
	}

	private void flip() {
		// Parity is read before fillNextTip advances tipIndex. setTipList sets it to 0 and fills
		// front, leaving it at 1. flip then sees odd, fills back, slides front out and back in.
		// The next flip sees 2 and does the reverse.
		if (tipIndex % 2 == 0) {
			fillNextTip(frontView);
			backView.startAnimation(inAnim);
			frontView.startAnimation(outAnim);
			bringChildToFront(backView);
		} else {
			fillNextTip(backView);
			frontView.startAnimation(inAnim);
			backView.startAnimation(outAnim);
			bringChildToFront(frontView);
		}
	}

	private String getNextTip() {
		String ret = null;
		if (!RollingTextView.isListEmpty(tipList)) {

			// The index is reduced modulo the list size before any split, then incremented.
			int tipNum = tipIndex++ % tipList.size();
			String tip = tipList.get(tipNum);

			// A fresh TextView supplies a paint with the current text size; breakText returns how
			// many characters fit in textWidth minus 8 pixels.
			int charNum = createTextView().getPaint().breakText(tip, 0, tip.length(), true,
					textWidth - 8, null);

			// For example, a 30-character tip of which 20 fit becomes two entries of 20 and 10
			// characters. This call returns the first part and the next call lands on the
			// remainder, which is split again if it still does not fit.
			if(charNum < tip.length()) {
				// split a tip that does not fit into two consecutive tips
				String before = tip.substring(0, charNum);
				String after = tip.substring(charNum);
				ret = before;

				splitBuffer.add(before);
				splitBuffer.add(after);
				// Removing and then inserting at tipNum keeps later entries in order; this changes
				// the list passed to setTipList.
				tipList.remove(tipNum);
				tipList.addAll(tipNum, splitBuffer);
				splitBuffer.clear();
			} else {
				ret = tip;
			}
		}
		return ret;
	}

	public void setOffset(int offset) {
		this.offset = offset;
		// Switches the shared style to smaller grey text before the children are rebuilt with it.
		textColor = "#999999";
		textSize = 12;
		// The old views and animations are discarded, and no flip is started here.
		removeAllViews();
		initViews();
		initAnimations();
	}

	public void setTipList(List<String> tipList) {
		this.tipList = tipList;
		// Starting from 0 sends the first tip to frontView and makes the first flip see an odd
		// index.
		this.tipIndex = 0;
		fillNextTip(frontView);
		flip();
	}
}
