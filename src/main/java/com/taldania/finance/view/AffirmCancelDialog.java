/*
 * Builds a two-button confirm/cancel dialog from a fixed layout and exposes setters for the title,
 * the message and each button's text and handler. The constructor inflates the layout and looks up
 * all four views, so every setter can be called right after construction, and each setter writes
 * straight to its view. Both buttons start with this dialog as their click listener, which only
 * dismisses. Passing a listener through a setter replaces that default, so the new listener has to
 * call dismiss itself if the dialog should close.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;

/**
 * 系统对话框-确定和取消按钮
 */
public class AffirmCancelDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private TextView messageView;

    public AffirmCancelDialog(Context context) {
        super(context, R.style.SystemDialog);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_affirm_cancel);
        // The back key cancels the dialog, but a touch outside the panel does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);

        cancelButton = (TextView) findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(this);

        okButton = (TextView) findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(this);

        messageView = (TextView) findViewById(R.id.dialog_message);

    }

    public void setMessageGravity(int gravityCenter) {
        messageView.setGravity(gravityCenter);
    }

    /**
     * Replaces the built-in listener, so onClick no longer runs for the cancel button.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * A null or empty label keeps the text from the layout. The listener is set either way, so
     * passing null leaves the button with no click handler.
     */
    public void setCancelButton(String button, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(button)) {
            cancelButton.setText(button);
        }
        cancelButton.setOnClickListener(listener);
    }

    public void setMessageWithColor(String message, int color) {
        messageView.setText(message);
        // color is a color resource id resolved through the context's resources, not an ARGB
        // value.
        messageView.setTextColor(getContext().getResources().getColor(color));
    }

    public void setTitleVisible(boolean dialogVisibility) {
        if (dialogVisibility) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the title from the layout entirely, so the message moves up into its
            // space.
            titleView.setVisibility(View.GONE);
        }
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }


    public void setOkButton(String button, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(button)) {
            okButton.setText(button);
        }
        okButton.setOnClickListener(listener);
    }


    @Override
    public void onClick(View v) {
        // Only the default listeners attached in initView reach this method; any other id falls
        // through without effect.
        switch (v.getId()) {
            case R.id.dialog_ok:
                this.dismiss();
                break;

            case R.id.dialog_cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
