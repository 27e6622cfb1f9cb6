package com.taldania.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldania.finance.R;

/**
 * An entry row: icon, title, red dot, description and a right-hand icon (an arrow unless set),
 * with a divider under all but the last row. It reads the TemplateItemEnterView attributes
 * (0 icon, 1 title, 2 isLast, 3 the description), like TemplateItemView.
 */
public class ItemEnterView extends RelativeLayout {
    private ImageView iconView, rightView;
    private TextView titleView, descView;
    private View redDot;

    public ItemEnterView(Context context) {
        this(context, null);
    }

    public ItemEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (15 * density);

        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = margin;
        addView(iconView, params);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(RIGHT_OF, iconView.getId());
        params.leftMargin = margin;
        addView(titleView, params);

        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        redDot.setBackgroundDrawable(dot);
        redDot.setVisibility(GONE);
        params = new LayoutParams((int) (7 * density), (int) (7 * density));
        params.addRule(ALIGN_TOP, titleView.getId());
        params.addRule(RIGHT_OF, titleView.getId());
        addView(redDot, params);

        rightView = new ImageView(context);
        rightView.setId(View.generateViewId());
        rightView.setImageResource(R.mipmap.ic_right_arrow);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.rightMargin = margin;
        addView(rightView, params);

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setTextColor(Color.parseColor("#999999"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(LEFT_OF, rightView.getId());
        params.rightMargin = (int) (5 * density);
        addView(descView, params);

        boolean isLast = false;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TemplateItemEnterView);
            int icon = ta.getResourceId(0, 0);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            titleView.setText(ta.getString(1));
            isLast = ta.getBoolean(2, false);
            setDescText(ta.getString(3));
            ta.recycle();
        }
        if (!isLast) {
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
            params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.leftMargin = margin;
            addView(divider, params);
        }
        setBackgroundResource(R.drawable.item_enter_bg_sl);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * null or "" hides the description.
     */
    public void setDescText(String desc) {
        descView.setText(desc);
        descView.setVisibility(desc == null || desc.length() == 0 ? GONE : VISIBLE);
    }

    public void setRightView(int resId) {
        rightView.setImageResource(resId);
    }

    public void hideRedDot() {
        redDot.setVisibility(GONE);
    }
}
