/*
 * Draws a round progress indicator: a filled black disc with a thin ring, a centred text label,
 * and a red arc whose sweep is progress/max of 360 degrees. The three-argument constructor reads
 * styled attributes, and the other constructors pass through to it; onDraw uses max, text and
 * progressStyle from them. setProgress clamps the value to max and asks for a redraw, and
 * startProgressAnimation drives it from 0 to max over a fixed duration.
 */
package com.taldania.finance.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.taldania.finance.R;

public class RoundProgressBar extends View {

	private int primaryColor, secondaryColor, tertiaryColor;
	private int max;
	private float progress;
	private String text;
	private boolean showText;
	private int progressStyle;

	/**
	 * textSize is in sp, and padding, borderOffset and borderWidth are in dp. They are converted
	 * to pixels on each draw.
	 */
	private int textSize = 14;

	private int padding = 4;

	private int borderOffset = 2;
	private int borderWidth = 1;
	/**
	 * Static, so every instance shares the same 3000 ms animation length.
	 */
	private static long animationDuration = 3000;

	private Paint paint = new Paint();
	private ValueAnimator animator;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		progress = 0;
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by index in the styleable's declared order, and the defaults apply
		// when one is absent.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		primaryColor = a.getColor(0, 0xFFFF0000);
		secondaryColor = a.getColor(1, 0xFFFFFFFF);
		tertiaryColor = a.getColor(2, 0xFF00FF00);
		text = a.getString(3) != null ? a.getString(3) : "";
		max = a.getInteger(4, 100);
		showText = a.getBoolean(5, true);
		progressStyle = a.getInt(6, 0);

		a.recycle();
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	private int spToPx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}


	public void startProgressAnimation() {
		// Animates integers from 0 to max. Each update goes through setProgress, which clamps the
		// value and invalidates the view.
		animator = ValueAnimator.ofInt(0, max);
		animator.setDuration(animationDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				setProgress((int) animator.getAnimatedValue());
			}
		});
		animator.start();
	}

	public void stopProgressAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // radius leaves padding dp around the arc, and strokeWidth is how far the arc sits inside
        // that radius. For example, at 2x density a 200px view gets radius (200-8)/2=96 and an
        // inset of 4+2=6, so the oval runs from 10 to 190.
        int radius = (getWidth() - dpToPx(padding)) / 2;
		int center = getWidth() / 2;
		int strokeWidth = dpToPx(borderOffset) + dpToPx(borderWidth) * 1;


		/**
		 * 绘制圆圈，进度条背景
		 */
		paint.setColor(getResources().getColor(R.color.black));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// The width is used for both axes, so the disc's radius is half the width.
		canvas.drawCircle(center, center, center, paint);

		paint.setColor(getResources().getColor(R.color.black));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dpToPx(borderWidth));
		canvas.drawCircle(center, center, center - dpToPx(borderOffset), paint);

		/**
		 * 绘制进度文字
		 */
		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextSize(spToPx(textSize));
		paint.setStrokeWidth(0);
		paint.setTypeface(Typeface.DEFAULT);
		float textWidth = paint.measureText(text); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centres the text vertically: top is negative and bottom is positive. For example, height
        // 100, top -20 and bottom 5 give (100-5-20)/2+20=57, which places the glyph box from 37 to
        // 62.
        int textBaseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		canvas.drawText(
				text,
				center - textWidth / 2.0f,
                textBaseline,
				paint);

		/**
		 * 绘制进度条
		 */
		paint.setStrokeWidth(dpToPx(3));
		paint.setColor(getResources().getColor(R.color.red_progress_color));
		paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF(center - radius + strokeWidth, center - radius + strokeWidth,
                center + radius - strokeWidth, center + radius - strokeWidth);
		// Both styles start at 3 o'clock and sweep clockwise, so progress 25 of max 100 covers 90
		// degrees. Style 0 strokes a ring segment, and style 1 fills a pie slice that is skipped
		// at zero.
		switch (progressStyle) {
			case 0:
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(oval, 0, progress * 360 / max, false, paint);
				break;

			case 1:
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				if (progress != 0)
                    canvas.drawArc(oval, 0, progress * 360 / max, true, paint);
				break;
		}

	}

	/**
	 * 设置进度的最大值
	 *
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// Negative values are rejected; zero is accepted.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 设置进度
	 *
	 * @param progress
	 */
	public synchronized void setProgress(float progress) {
		// Negative values throw, and values above max are clamped: with max 100, a value of 150 is
		// stored as 100. postInvalidate lets this run from off the UI thread, as the animator
		// updates do.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

}
