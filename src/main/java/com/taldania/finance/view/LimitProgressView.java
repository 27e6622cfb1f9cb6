/*
 * Draws a credit-limit dial: a gray 240° outer track and a thin inner track, a yellow progress arc
 * with a white knob, 51 tick dots colored by progress, a small rotated pointer, and the formatted
 * amount with a label. onMeasure must run before onDraw, because it sets the padding, radius,
 * center and both arc rectangles that every draw reads. One arcPaint is reused for almost every
 * shape, so onDraw sets its style, width and color again before each use. Values come in through
 * setExtractiveValue, or animated up from the minimum through setExtractiveValueWithAnim, and both
 * end in postInvalidate.
 */
package com.taldania.finance.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;

/**
 * 额度进度表盘：外圈进度弧、刻度点、指针以及额度文字
 */

public class LimitProgressView extends View {

    // 是否显示外圈滑块，进度条
    private boolean showIndicator = true;
    // 画笔
    private Paint arcPaint;
    private Paint innerArcPaint;
    // 提现额度数值大小
    private int valueTextSize = 22;


    // 今日可提现额度的大小
    private int labelTextSize = 14;

    // 包裹的RectF
    private RectF arcRect;

    // 内层的RectF
    private RectF innerArcRect;

    // 刻度点到view边界的距离
    private float arcTop;

    /**
     * Set in onMeasure as arcTop plus the outer stroke width plus 4dp, and used as the extra inset
     * of the inner arc rectangle on every side.
     */
    private float innerArcTop;

    /**
     * Reused on each draw: reset, then rebuilt as the small triangle of the pointer.
     */
    private Path pointerPath;

    // 刻度面板的宽度
    private int strokeWidth;
    // 起始位置
    private float startAngle = 150;
    // 画弧度的范围
    private float sweepAngle = 240;
    // 当前提现额度
    private int extractiveValue;
    // 最小额度
    private int minValue = 0;
    // 最大提现额度例如5000
    private int maxValue = 5000;
    /**
     * Half of the measured width minus both paddings; the knob is placed at radius minus half a
     * knob, which is the center line of the outer arc stroke.
     */
    private int radius;
    // 两个圆心坐标
    private float centerX, centerY;
    private int knobSize;
    /**
     * Kept equal to the last accepted value; drawing reads only extractiveValue.
     */
    private int targetValue = extractiveValue;
    /**
     * Length in milliseconds of the animation in setExtractiveValueWithAnim.
     */
    private long animationDuration = 1000;

    /**
     * 值域对应的角度计算
     */
    private float valueToAngle(float v) {
        // Scales linearly from 0 to maxValue and ignores minValue, e.g. 2500 of 5000 gives 240 *
        // 2500 / 5000 = 120°.
        return sweepAngle * v * 1.0f / maxValue;
    }

    /**
     * 变换 传入DP
     */
    private int dpToPx(int dp) {
        // Uses the system display metrics, and the int cast truncates, e.g. 7dp at density 3 gives
        // 21px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    // 初始化画笔
    private void initPaints() {
        // The knob diameter and the outer stroke width are fixed in pixels once, at construction.
        knobSize = dpToPx(6);
        strokeWidth = dpToPx(7);
        // 闭圆画笔
        arcPaint = new Paint();
        // 抗锯齿
        arcPaint.setAntiAlias(true);
        arcRect = new RectF();
        innerArcRect = new RectF();
        pointerPath = new Path();
        innerArcPaint = new Paint();

    }

    /**
     * 根据圆弧上的固定值与角度确定它的坐标值
     */
    private float[] pointOnArc(float r, float ran) {
        float r1 = 0;
        float r2 = 0;
        double rot = Math.toRadians(ran);

        // Each branch works out the same point as (centerX + cos·r, centerY + sin·r) in screen
        // coordinates, where angles go clockwise from 3 o'clock. Angles over 360 fall into the
        // last branch and still come out right: the end of the sweep, 150 + 240 = 390, gives rot =
        // -30° and a y below the center, the same as 30°.
        if (ran < 90) {
            // 0°<ran<90°,点在第四象限
            r1 = (float) (centerX + Math.cos(rot) * r);
            r2 = (float) (centerY + Math.sin(rot) * r);
        } else if (ran == 90) {
            // ran == 90°,点纵坐标在y轴上
            r1 = centerX;
            r2 = centerY + r;
        } else if (ran > 90 && ran < 180) {
            // 90°<ran<180°,点在第三象限
            rot = (180 - ran) * Math.PI / 180;
            r1 = (float) (centerX - Math.cos(rot) * r);
            r2 = (float) (centerY + Math.sin(rot) * r);
        } else if (ran == 180) {
            // ran==180°,点在x轴上
            r1 = centerX - r;
            r2 = centerY;
        } else if (ran > 180 && ran < 270) {
            // 180°<r<270°,点在第二象限
            rot = (ran - 180) * Math.PI / 180;
            r1 = (float) (centerX - Math.cos(rot) * r);
            r2 = (float) (centerY - Math.sin(rot) * r);
        } else if (ran == 270) {
            // ran == 270°,点在y轴上
            r1 = centerX;
            r2 = centerY - r;
        } else {
            // 270°<ran<360°,点在第一象限
            rot = (360 - ran) * Math.PI / 180;
            r1 = (float) (centerX + Math.cos(rot) * r);
            r2 = (float) (centerY - Math.sin(rot) * r);
        }
        return new float[]{r1, r2};

    }

    /**
     * sp转px
     */
    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Holds the largest of the four paddings; onMeasure applies it to all sides so the dial stays
     * centered.
     */
    private int paddingTop;

    public float getExtractiveValue() {
        return extractiveValue;
    }

    public int getTextSize() {
        return valueTextSize;
    }

    public long getmAnimaDelay() {
        return animationDuration;
    }


    /**
     * 画图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint was left as FILL with text settings by the previous draw, so stroke style and
        // width must be set again before the tracks are drawn.
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(getResources().getColor(R.color.limit_progress_gray));
        // 画整个grayArc
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        // 画内层arc
        innerArcPaint.setAntiAlias(true);
        innerArcPaint.setStyle(Paint.Style.STROKE);
        innerArcPaint.setStrokeWidth(5F);
        innerArcPaint.setColor(getResources().getColor(R.color.limit_progress_gray));
        canvas.drawArc(innerArcRect, startAngle, sweepAngle, false, innerArcPaint);
        // 显示外圈滑块
        if (showIndicator) {
            // 画黄色的进度arc
            arcPaint.setColor(getResources().getColor(R.color.limit_progress_yellow));
            // Sweeps from the same start angle as the gray track, so the yellow covers it from the
            // lower left up to the current value.
            canvas.drawArc(arcRect, startAngle, valueToAngle(extractiveValue),
                    false, arcPaint);

            // 画一个外层小圆点作为指示
            float[] knobPos = pointOnArc(radius - knobSize / 2.0f, startAngle
                    + valueToAngle(extractiveValue));
            // 颜色
            arcPaint.setColor(Color.WHITE);
            arcPaint.setStyle(Paint.Style.FILL);
            // The white dot is 3px smaller in radius than half the knob, so a thin ring of yellow
            // progress shows around it.
            canvas.drawCircle(knobPos[0], knobPos[1], knobSize / 2.0f - 3, arcPaint);

        }
        arcPaint.setStrokeWidth(6);
        // 240 / 50 = 4.8° between dots; 25 steps each way from the top cover the 120° on each
        // side.
        float tiks = sweepAngle / 50;
        float angle = valueToAngle(extractiveValue);
        float angle2 = sweepAngle / 2;

        arcPaint.setShader(null);

        // 划过处的点设置为黄色
        arcPaint.setColor(angle >= angle2 ? getResources().getColor(
                R.color.limit_progress_yellow) : getResources().getColor(
                R.color.limit_progress_gray));
        // 保存
        canvas.save();
        // The dot at 12 o'clock stands for the middle of the sweep (angle2 = 120). The ROUND cap
        // set earlier makes every point a 6px round dot.
        canvas.drawPoint(centerX, paddingTop + arcTop, arcPaint);
        // 逆时针
        for (int i = 0; i < 25; i++) {
            // Each rotation adds to the last one, so the dot drawn at the top lands 4.8° further
            // counterclockwise each time. With a value of 2500 of 5000 the angle is 120, so every
            // dot on this side has angle2 ≤ 120 and turns yellow.
            canvas.rotate(-tiks, centerX, centerY);
            angle2 -= tiks;
            arcPaint.setColor(angle >= angle2 ? getResources().getColor(
                    R.color.limit_progress_yellow) : getResources().getColor(
                    R.color.limit_progress_gray));
            canvas.drawPoint(centerX, paddingTop + arcTop, arcPaint);
        }
        canvas.restore();

        // The rotations of the first loop are undone and angle2 is set back to the middle before
        // the clockwise half, which otherwise would start from the far left end.
        canvas.save();
        angle2 = sweepAngle / 2;
        // 顺时针
        for (int i = 0; i < 25; i++) {
            canvas.rotate(tiks, centerX, centerY);
            angle2 = angle2 + tiks;
            arcPaint.setColor(angle >= angle2 ? getResources().getColor(
                    R.color.limit_progress_yellow) : getResources().getColor(
                    R.color.limit_progress_gray));
            canvas.drawPoint(centerX, paddingTop + arcTop, arcPaint);
        }

        canvas.restore();
        canvas.save();

        // The pointer is drawn at the top, which is mid-sweep, and the canvas turns by the offset
        // of the value from mid-sweep. A value of 0 turns it -120°, onto the start of the arc.
        canvas.rotate(angle - sweepAngle / 2, centerX, centerY);
        arcPaint.setColor(getResources().getColor(R.color.limit_progress_yellow));
        arcPaint.setStyle(Paint.Style.FILL);
        // 起始点
        pointerPath.reset();
        // The triangle is 4dp wide and 5dp tall, with its tip 2dp above arcTop.
        pointerPath.moveTo(centerX, arcTop - dpToPx(2));

        pointerPath.rLineTo(-dpToPx(2), dpToPx(5));
        pointerPath.rLineTo(dpToPx(4), 0);
        pointerPath.close();
        canvas.drawPath(pointerPath, arcPaint);

        arcPaint.setStrokeWidth(dpToPx(1));// 描边宽度
        arcPaint.setStyle(Paint.Style.STROKE);
        // The 1dp-wide ring has a 2dp radius and sits on the tick line under the pointer, still
        // inside the rotation.
        canvas.drawCircle(centerX, paddingTop + arcTop - 1, dpToPx(2), arcPaint);

        canvas.restore();

        arcPaint.setStyle(Paint.Style.FILL);
        // Still yellow from the pointer, so the amount text is drawn in the progress color, 20dp
        // below the center.
        arcPaint.setTextSize(spToPx(valueTextSize));
        arcPaint.setTextAlign(Paint.Align.CENTER);
        // 绘制文字
        canvas.drawText(StringUtils.formatAmount(extractiveValue), centerX,
                centerY + dpToPx(20), arcPaint);

        // The label sits 10dp above the center, in the title gray and at the smaller sp size.
        arcPaint.setColor(getResources().getColor(R.color.gray_general_title));
        arcPaint.setTextSize(spToPx(labelTextSize));
        canvas.drawText(getResources().getString(R.string.enhance_withdrawal_amount), centerX,
                centerY - dpToPx(10), arcPaint);


    }


    public LimitProgressView(Context context) {
        this(context, null);

    }

    public LimitProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 初始化画笔
        initPaints();
    }

    /**
     * 重新计算size
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set padding
        paddingTop = Math.max(
                Math.max(getPaddingLeft(), getPaddingTop()),
                Math.max(getPaddingRight(), getPaddingBottom()));

        // Makes the padding equal on all sides; every inset below uses this one value.
        setPadding(paddingTop, paddingTop, paddingTop, paddingTop);

        // 设置刻度所在的半径
        arcTop = paddingTop + knobSize / 2.0f + dpToPx(8);
        // The tick radius is the padding, half a knob and 8dp from the top edge.
        innerArcTop = arcTop + strokeWidth + dpToPx(4);

        // 默认宽度220dp
        int w = resolveSize(dpToPx(220), widthMeasureSpec);
        int height = w - paddingTop * 2;// 减去两侧的padding
        radius = height / 2;
        // The width defaults to 220dp. The height is 50dp less than the width because the 240°
        // sweep leaves the bottom of the circle empty.
        setMeasuredDimension(w, w - dpToPx(50));
        // Both center coordinates come from the width, so the circle stays round even though the
        // view is shorter than it is wide.
        centerX = centerY = getMeasuredWidth() / 2.0f;

        // 矩形宽度
        arcRect.set(paddingTop + knobSize / 2.0f, paddingTop + knobSize / 2.0f,
                getMeasuredWidth() - paddingTop - knobSize / 2.0f,
                getMeasuredWidth() - paddingTop - knobSize / 2.0f);

        // 内圆的矩形边角距离
        innerArcRect.set(paddingTop + knobSize / 2.0f + innerArcTop, paddingTop
                        + knobSize / 2.0f + innerArcTop, getMeasuredWidth()
                        - paddingTop - knobSize / 2.0f - innerArcTop,
                getMeasuredWidth() - paddingTop - knobSize / 2.0f - innerArcTop);

    }

    public float getmMax() {
        return maxValue;
    }

    public float getmMin() {
        return minValue;
    }


    /**
     * 刷新数值和进度
     */
    public void setExtractiveValue(int value) {
        // Equal values and values outside [minValue, maxValue] are ignored. postInvalidate lets
        // this be called off the UI thread.
        if (extractiveValue != value) {
            if (value >= minValue && value <= maxValue) {
                targetValue = value;
                extractiveValue = value;
                postInvalidate();
            }
        }
    }

    public void setExtractiveValueWithAnim(int value) {
        // Always animates up from minValue to the new value, not from the current value, and does
        // nothing while the indicator is hidden.
        if (value >= minValue && value <= maxValue && showIndicator == true) {
            targetValue = value;
            ValueAnimator valueAnim = ValueAnimator.ofInt(minValue, targetValue);
            valueAnim.setDuration(animationDuration);
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                // 进度动画
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 更新数值
                    extractiveValue = (Integer) animation.getAnimatedValue();
                    // 刷新表盘
                    postInvalidate();
                }

            });
            valueAnim.start();

        }
    }

    public void setTextSize(int textSize) {
        // In sp, turned into pixels on the next draw; setting it does not redraw.
        valueTextSize = textSize;
    }

    public void setmAnimaDelay(long mAnimaDelay) {
        this.animationDuration = mAnimaDelay;
    }

    public void setmMax(int mMax) {
        // valueToAngle divides by this on the next draw; no redraw is posted here.
        this.maxValue = mMax;
    }

    public void setmMin(int mMin) {
        this.minValue = mMin;
    }

}
