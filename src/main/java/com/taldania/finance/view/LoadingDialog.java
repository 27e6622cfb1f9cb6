/*
 * A loading indicator dialog whose icon spins for as long as the dialog is shown. show starts a
 * rotation of one full turn every 2000 ms about the icon's centre, repeating forever, and dismiss
 * cancels it before closing. Both setTitle overloads set the text under the icon instead of a
 * window title, and hide that text when it is empty.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;

/**
 * 加载中对话框
 *
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;
    private ImageView loadingIcon;
    private RotateAnimation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_dialog_loading);
        // Draws the icon on a hardware layer, so each frame of the continuous rotation reuses the
        // cached layer instead of redrawing the image.
        loadingIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        messageView = (TextView) findViewById(R.id.tv_dialog_loading);
        createAnimation();
    }

    private void createAnimation() {
        // A pivot of 0.5 relative to the view itself is the icon's centre, so it turns in place
        // from 0 to 360 degrees.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void dismiss() {
        // The animation is cancelled before the dialog closes, so the infinite rotation does not
        // keep running on a hidden icon.
        rotateAnimation.cancel();
        super.dismiss();
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and passes it through the CharSequence overload, so both overloads
        // follow the hide-when-empty rule.
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty or null text hides the label with GONE, which collapses its space under the icon.
        if (TextUtils.isEmpty(title)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(title);
        }
    }

    @Override
    public void show() {
        // The animation starts on every show, so a dialog that is dismissed and shown again spins
        // again.
        loadingIcon.startAnimation(rotateAnimation);
        super.show();
    }
}
