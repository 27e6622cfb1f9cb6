/*
 * Draws a fixed-length PIN entry as a row of equal cells on top of an EditText whose own text,
 * background and cursor are hidden. The constructor reads styled attributes, then init() locks the
 * field down and caps input at length characters. onTextChanged keeps a copy of the text in
 * pwdText, and onDraw lays out one cell per position and fills the first pwdText.length() cells.
 * strokeType picks the look: 0 draws dots for entered characters and short dashes for empty cells,
 * 1 draws rounded boxes with the characters, and 2 draws underlines with the characters. onMeasure
 * derives a square-cell height when the parent gives only an upper bound.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.taldania.finance.R;

import java.util.ArrayList;

/**
 * 输入密码框
 */
public class PwdInputEdit extends AppCompatEditText {

    /**
     * Used only for the rounded boxes of strokeType 1.
     */
    private Paint strokePaint;//密码框笔刷
    /**
     * Draws characters, dots, dashes and underlines; its color is reset to pwdTxtColor at the
     * start of each draw.
     */
    private Paint textPaint;//密码字符串笔刷
    private int circleRadius;//间隔样式------中间小圆圈的半径
    private int heightSpace;//上下间距
    /**
     * Number of cells, and also the maximum input length enforced by the filter set in init().
     */
    private int length;//密码框长度
    private int pwdTxtColor;//密码字符串颜色 同样作用在线样式样式
    private int pwdTxtSize;//密码字符串大小
    private int strokeColor;//密码框颜色
    /**
     * 0 draws dots, 1 rounded boxes and 2 underlines; values above 2 draw characters with no
     * frame, and negative values behave like 0.
     */
    private int strokeType;//样式类型
    private boolean fill;//密码框是否填充
    private int strokeWidth;//密码框笔画宽度
    //密码框左右间距
    private int widthSpace;
    /**
     * Cell bounds are rebuilt on every draw, indexed by position, and read by the second drawing
     * loop.
     */
    private ArrayList<Rect> rects = new ArrayList<Rect>();
    private String pwdText;//文本

    public PwdInputEdit(Context context) {
        this(context, null);
    }

    public PwdInputEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdInputEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 to 9 below are positions in the PwdInputEdit styleable array; fallback sizes
        // are converted from dp through the current display metrics.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PwdInputEdit,
                defStyleAttr, 0);
        this.pwdTxtColor = a.getColor(0, Color.parseColor("#333333"));
        this.pwdTxtSize = a.getDimensionPixelSize(1, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
        this.length = a.getInt(2, 6);
        this.widthSpace = a.getDimensionPixelSize(3, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        this.heightSpace = a.getDimensionPixelSize(4, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        this.strokeType = a.getInt(5, 0);
        this.fill = a.getBoolean(8, false);
        this.strokeWidth = a.getDimensionPixelSize(6, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        this.strokeColor = a.getColor(7, Color.parseColor("#999999"));
        this.circleRadius = a.getDimensionPixelSize(9, (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        a.recycle();
        // init() runs after the reads because its LengthFilter uses length.
        init();
    }

    private void init() {
        strokePaint = new Paint();
        textPaint = new Paint();
        // No background is drawn, so only the painted cells show.
        this.setBackgroundDrawable(null);
        this.setLongClickable(false);
        this.setCursorVisible(false);
        this.setTextIsSelectable(false);
        this.setFocusableInTouchMode(false);
        // The field takes neither touch focus nor normal focus, so a tap does not focus it.
        this.setFocusable(false);
        textPaint.setStyle(Paint.Style.FILL);
        // Text color 0 makes the real characters transparent, so only what onDraw paints is
        // visible.
        this.setTextColor(0);
        // Longer input is cut by the filter, which keeps pwdText no longer than the number of
        // cells.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public int getHeightSpace() {
        return heightSpace;
    }

    public int getLength() {
        return length;
    }

    public int getPwdTxtColor() {
        return pwdTxtColor;
    }

    public int getPwdTxtSize() {
        return pwdTxtSize;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeType() {
        return strokeType;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getWidthSpace() {
        return widthSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the transparent text first, and the cells are painted over it.
        super.onDraw(canvas);
        // With fill true the style is left as it is, so the boxes use the paint's current style.
        if (!fill)
            strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);

        textPaint.setAntiAlias(true);
        textPaint.setColor(pwdTxtColor);
        textPaint.setTextSize(pwdTxtSize);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect rect;
        //方框边长
        int broad = Math.min(getMeasuredHeight(), getMeasuredWidth() / length);
        int bottom = getMeasuredHeight();
        // Each draw appends length new rects and the loop below indexes them from 0, so the old
        // ones must be cleared first.
        rects.clear();
        for (int i = 0; i < length; i++) {
            rect = new Rect(i * broad + widthSpace, heightSpace, i * broad + broad - widthSpace, bottom - heightSpace);
            if (strokeType > 0) {
                switch (strokeType) {
                    case 1://空心边框样式
                        canvas.drawRoundRect(new RectF(rect), 10, 10, strokePaint);
                        break;
                    case 2://线样式
                        // The underline uses textPaint, so it takes pwdTxtColor and strokeWidth
                        // instead of strokeColor.
                        canvas.drawLine(i * broad + widthSpace, bottom - heightSpace, i * broad - widthSpace + broad, bottom -
                                heightSpace, textPaint);
                        break;
                }
            }
            rects.add(rect);//把每一个文字的区域范围添加到列表中
        }
        for (int j = 0; j < this.length; j++) {
            if (strokeType > 0) {//画文字
                // Only cells below the entered length get a character; later cells stay empty in
                // styles 1 and 2.
                if (j < pwdText.length()) {
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float fontHeight = fontMetrics.top;
                    float fontBottom = fontMetrics.bottom;
                    // FontMetrics top is negative and bottom is positive, so subtracting half of
                    // each centers the glyphs vertically. For example, centerY 50, top -20 and
                    // bottom 5 give 50 + 10 - 2.5 = 57.5, which is cast to 57.
                    int baseLineY = (int) (rects.get(j).centerY() - fontHeight / 2 - fontBottom / 2);
                    canvas.drawText(String.valueOf(pwdText.toCharArray()[j]), rects.get(j).centerX(), baseLineY, textPaint);
                }
            } else {//画中间的圆圈
                // Entered positions come first, so all the dots are drawn before the color
                // switches to strokeColor for the remaining dashes.
                if (j < pwdText.length()) {
                    canvas.drawCircle(rects.get(j).centerX(), rects.get(j).centerY(), circleRadius, textPaint);
                }else{
                    // The color stays strokeColor for the rest of this draw and is reset at the
                    // next onDraw.
                    textPaint.setColor(strokeColor);
                    //占位点
                    canvas.drawLine(rects.get(j).centerX()-circleRadius,rects.get(j).centerY(),rects.get(j).centerX()+
                            circleRadius,rects.get(j).centerY(),textPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY keeps the given height, and UNSPECIFIED keeps the spec size too. AT_MOST makes
        // the height one cell's share of the width: for example, width 600 and length 6 give 100.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY: //如果父视图建议了一个确定的尺寸给View，则在EXACTLY mode下View的measure应该严格采纳父视图建议的尺寸
                heightSize = MeasureSpec.getSize(heightMeasureSpec);//高
                break;
            case MeasureSpec.AT_MOST:
                //如果父视图建议了一个不确定的尺寸给View，则在AT_MOST mode下View的measure应该严格保证自己的size不超过父视图建议的尺寸
                heightSize = widthSize / length;
                break;
        }
        // The width always follows the spec size, replacing what super.onMeasure computed.
        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // pwdText mirrors the current text and decides how many cells onDraw fills.
        pwdText = text.toString();
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setHeightSpace(int heightSpace) {
        this.heightSpace = heightSpace;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setPwdTxtColor(int pwdTxtColor) {
        this.pwdTxtColor = pwdTxtColor;
    }

    public void setPwdTxtSize(int pwdTxtSize) {
        this.pwdTxtSize = pwdTxtSize;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setWidthSpace(int widthSpace) {
        this.widthSpace = widthSpace;
    }
}
