/*
 * A layout that inflates the no-network screen into itself and spins its load_iv image as a
 * loading sign. startLoading and stopLoading must come after construction, which looks up the
 * image.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldania.finance.R;

/**
 * 无网络时刷新的view
 */
public class NoNetRefreshView extends RelativeLayout {

    private ImageView loadView;

    public NoNetRefreshView(Context context) {
        this(context, null);
    }

    public NoNetRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View v = mInflater.inflate(R.layout.no_net_layout, this);
        loadView = (ImageView) v.findViewById(R.id.load_iv);
    }

    public void startLoading() {
        // Going from 360 to 0 about the image's own center turns it counterclockwise, one full
        // turn every 300ms with no easing, repeating until stopLoading.
        RotateAnimation animation = new RotateAnimation(360, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        // Each call starts a new animation, which takes the place of any one already running on
        // the image.
        loadView.startAnimation(animation);
    }

    public void stopLoading() {
        loadView.clearAnimation();
    }
}
