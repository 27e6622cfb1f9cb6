package com.taldania.finance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page-indicator dots; the current page's dot is white, the others grey. The tag "big"
 * (set before setDotCount) gives larger dots.
 */
public class DotGroup extends LinearLayout {

    public DotGroup(Context context) {
        this(context, null);
    }

    public DotGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotCount(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (("big".equals(getTag()) ? 8 : 6) * density + 0.5f);
        int margin = (int) (3 * density + 0.5f);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        setCurrentDot(0);
    }

    public void setCurrentDot(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : 0x80ffffff & Color.LTGRAY);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
