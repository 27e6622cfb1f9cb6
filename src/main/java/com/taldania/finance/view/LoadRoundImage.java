/*
 * A RoundedImageView subclass that adds nothing beyond passing its three constructors through.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 加载圆 View
 */
public class LoadRoundImage extends RoundedImageView {
    public LoadRoundImage(Context context) {
        super(context);
    }

    public LoadRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRoundImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
