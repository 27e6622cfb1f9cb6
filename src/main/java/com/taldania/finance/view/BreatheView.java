/*
 * Draws a stroked circle whose line width steps up and down between a minimum and a maximum,
 * giving a pulsing ring. Two runnables posted on a Handler take turns: expanding adds 1 to the
 * width every countdownTime ms until it would pass maxSize, then hands off to shrinking, which
 * does the reverse down to minSize. start must be called for the pulse to run, and stop clears
 * every pending post and drops the handler.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.taldania.finance.utils.ScreenUtils;

/**
 * 带“呼吸”效果的圆环
 */
public class BreatheView extends View {

	private Context context;
	private float density;
	
	private Paint paint;
	
	private int borderSize = 10;
	private int minSize = borderSize;	// 宽度最小值
	private int maxSize = 20;	// 宽度最大值
	private int countdownTime = 50;
	
	private boolean expanding = true;
	
	private Handler handler;
	private Runnable expandRunnable = new Runnable() {
		
		@Override
		public void run() {
			borderSize ++;
			// The overshoot is undone so borderSize never exceeds maxSize; with the defaults 10 to
			// 20 at 50 ms per step, one rise takes about half a second.
			if (borderSize > maxSize) {
				borderSize --;
				handler.removeCallbacks(this);
				handler.postDelayed(shrinkRunnable, countdownTime);
			} else {
				expanding = true;
				postInvalidate();
				handler.postDelayed(this, countdownTime);
			}
		}
	};
	private Runnable shrinkRunnable = new Runnable() {
		
		@Override
		public void run() {
			borderSize --;
			if (borderSize < minSize) {
				borderSize ++;
				handler.removeCallbacks(this);
				handler.postDelayed(expandRunnable, countdownTime);
			} else {
				expanding = false;
				postInvalidate();
				handler.postDelayed(this, countdownTime);
			}
		}
	};
	
	public BreatheView(Context context) {
		this(context, null);
		init(context);
	}
	
	public BreatheView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}
	
	public BreatheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void start() {
		if (handler == null) {
			handler = new Handler();
		}
		handler.post(expandRunnable);
	}
	
	void init(Context context) {
		this.context = context;
		// The cast requires an Activity context; screens at density 2 or below get a thinner 8 to
		// 12 range and a smaller radius offset in onDraw.
		density = ScreenUtils.getDensity((Activity) context);
		
		if (density <= 2.0f) {
			borderSize = 8;
			minSize = borderSize;
			maxSize = 12;
		}
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public void stop() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int radius = getWidth() / 2;
		paint.setColor(Color.parseColor("#BCEEFF"));
		paint.setStrokeWidth(borderSize);
		
		if (expanding) {
			// The radius is half the width plus the current border, minus 20 or 30 by density; a
			// 200 px view at density 3 with border 20 gives 100 + 20 - 30 = 90.
			canvas.drawCircle(radius, radius, density <= 2.0f ? (radius + borderSize - 20) : (radius + borderSize - 30), paint);
		} else {
			canvas.drawCircle(radius, radius, density <= 2.0f ? (radius + borderSize - 20) : (radius + borderSize - 30), paint);
		}
		
		super.onDraw(canvas);
	}
	
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}
	
	public void setCountdownTime(int time) {
		this.countdownTime = time;
	}
	
	/**
	 * Changes only the stored range; a running pulse picks it up on its next step.
	 */
	public void setSize(int borderSize, int minSize, int maxSize) {
		setBorderSize(borderSize);
		this.minSize = minSize;
		this.maxSize = maxSize;
	}
}
