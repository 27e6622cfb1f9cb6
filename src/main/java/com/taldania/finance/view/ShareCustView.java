/*
 * Compound view that inflates an image-and-text layout into itself and fills in the image
 * resource, text colour and text from styled attributes. All three constructors lead to the
 * three-argument one, which calls initViews.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;

/**
 * 分享appshare
 */
public class ShareCustView extends LinearLayout {

    public ShareCustView(Context context) {
        this(context, null);
    }

    public ShareCustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareCustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_cust_view_layout, this);

        // Attributes are read by index. Missing ones give resource 0, colour 0 and null text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShareCustView);
        int imageSrc = ta.getResourceId(0, 0);
        int textColor = ta.getColor(1, 0);
        String text = ta.getString(2);
        ImageView imageView = (ImageView) view.findViewById(R.id.share_cust_iv);
        TextView textView = (TextView) view.findViewById(R.id.share_cust_tv);
        imageView.setImageResource(imageSrc);
        textView.setTextColor(textColor);
        textView.setText(text);
        ta.recycle();
    }
}
