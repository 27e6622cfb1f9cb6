/*
 * Shows a full-width confirmation dialog with a title and OK and cancel buttons; both buttons just
 * dismiss it unless setOkListener replaces the OK handler.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldania.finance.R;

public class CallCancelDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;

    public CallCancelDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_call_cancel);
        this.setCancelable(true);
        // The back key can still close it, but a tap outside cannot.
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        this.titleView = (TextView) this.findViewById(R.id.dialog_title);
        this.cancelButton = (TextView) this.findViewById(R.id.dialog_cancel);
        this.cancelButton.setOnClickListener(this);
        this.okButton = (TextView) this.findViewById(R.id.dialog_ok);
        this.okButton.setOnClickListener(this);
    }

    public void setOkListener(View.OnClickListener listener) {
        // Replaces the dialog's own handler on the OK button, so OK no longer dismisses the
        // dialog; the given listener must dismiss it if that is wanted.
        this.okButton.setOnClickListener(listener);
    }

    /**
     * For String arguments this overload is chosen over Dialog.setTitle(CharSequence), and it
     * writes into the layout's own title view.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                this.dismiss();
                break;
            case R.id.dialog_cancel:
                this.dismiss();
                break;
        }
    }

}
