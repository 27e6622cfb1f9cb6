/*
 * Builds a single-button alert whose only built-in way to close is the close icon. Construction
 * inflates the layout and binds the views. The setters then update those views directly: title,
 * message, gravity, button text and listener, and close-icon visibility. The dialog is not
 * cancelable and the OK button gets no default listener, so the listener passed to setOkButton
 * must dismiss the dialog unless the close icon is visible.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;

/**
 * 系统对话框-单个按钮
 */
public class AffirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView okButton;
    private TextView messageView;
    private ImageView closeLeftView;

    public AffirmDialog(Context context) {
        super(context, R.style.SystemDialog);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_system_affirm);
        // Neither the back key nor a touch outside closes this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        messageView = (TextView) findViewById(R.id.dialog_message);
        closeLeftView = (ImageView) findViewById(R.id.dialog_close_left);
        closeLeftView.setOnClickListener(this);
    }

    public void setMessageGravity(int gravityCenter){
        messageView.setGravity(gravityCenter);
    }

    public void setTitleText(String title){
        titleView.setText(title);
    }
    /**
     * A null or empty label keeps the layout's text, and the listener is always installed,
     * replacing any earlier one.
     */
    public void setOkButton(String button, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(button)) {
            okButton.setText(button);
        }
        okButton.setOnClickListener(listener);
    }

    public void setTitleVisible(boolean dialogVisibility){

        if (dialogVisibility){
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setMessageText(String text){
        messageView.setText(text);
    }

    public void setCloseLeftVisible(boolean visible){
        if (visible){
            closeLeftView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE keeps the icon's space, so the row it sits in does not shift when the icon
            // is hidden.
            closeLeftView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the close icon is wired to this handler in initView.
            case R.id.dialog_close_left:
                dismiss();
                break;
            default:
                break;
        }
    }
}
