/*
 * Loading indicator that rotates a pointer image and draws a growing arc behind it. animateTo
 * turns the time value it gets into whole steps of stepMillis, rotates the pointer to steps times
 * angleStep degrees over 100 ms, and passes the same angle to updateSweep, which only lets the arc
 * grow. The pointer's pivot and offset and the arc bounds are set in onWindowFocusChanged from the
 * pointer's measured size, so onDraw draws into an empty rectangle until focus is first gained.
 */
package com.taldania.finance.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldania.finance.R;
import com.taldania.finance.utils.ScreenUtils;

public class SuppInforLoadingView extends RelativeLayout{

    private Paint paint;
    private RectF arcRect;
    private Context context;

    private ImageView pointImage;
    private int strokeWidth, pointMargin;

    private float sweepAngle;
    private long loadingDuration = 1800;
    private  int angleStep = 12; // degrees
    private  int stepMillis = 60;

     long lastProgress = 0;

    public SuppInforLoadingView(Context context) {
        this(context, null);
    }

    public SuppInforLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuppInforLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // ViewGroups skip onDraw by default, and the arc is drawn there.
        this.setWillNotDraw(false);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.supplement_loading_view_layout, this);
        pointImage = (ImageView) view.findViewById(R.id.point_iv);

        pointMargin = ScreenUtils.dpToPx(context, 3.0F);
        strokeWidth = ScreenUtils.dpToPx(context, 3.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.clock_bg_color));
        arcRect = new RectF();
    }

    /**
     * Ignores values that are not above the last one, so the arc never shrinks through this
     * method.
     */
    private synchronized void updateSweep(long progress) {
        if (progress > lastProgress){
            lastProgress = progress;
            sweepAngle = progress;
            postInvalidate();
        }
    }

    public void stopRotation() {
        pointImage.clearAnimation();
    }

    public void animateTo(long leftMillis) {

        // For example, leftMillis 600000 gives 1800-600=1200, which is 20 steps and 240 degrees.
        // Values that leave the result at 60 or below do nothing.
        long elapsedMillis = loadingDuration - leftMillis / 1000;
        if (elapsedMillis > stepMillis) {
            long steps = (elapsedMillis / stepMillis);
            ObjectAnimator anim = ObjectAnimator.ofFloat(pointImage, "rotation", angleStep * steps);
            anim.setDuration(100);
            anim.start();

            updateSweep(steps * angleStep);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at 12 o'clock (270 degrees) and sweeps clockwise by sweepAngle.
        canvas.drawArc(arcRect, 270, sweepAngle, false, paint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            int pivotHeight = pointImage.getHeight();
            int pivotWidth =pointImage.getWidth();
            // Shifts the pointer up by half its height less pointMargin and pivots it near its
            // bottom edge, so rotation swings it around a point below the image.
            pointImage.setTranslationY((-pivotHeight / 2) + pointMargin);
            pointImage.setPivotX(pivotWidth / 2);
            pointImage.setPivotY(pivotHeight - pointMargin);

            // For example, a 40px pointer with a 6px stroke and 1dp equal to 2px gives bounds from
            // 48 to 118 on both axes.
            arcRect.set(strokeWidth + pivotHeight + ScreenUtils.dpToPx(context, 1.0F),
                            strokeWidth + pivotHeight + ScreenUtils.dpToPx(context, 1.0F),
                            pivotHeight * 3 - ScreenUtils.dpToPx(context, 1.0F),
                            pivotHeight * 3 - ScreenUtils.dpToPx(context, 1.0F));
        }
    }
}
