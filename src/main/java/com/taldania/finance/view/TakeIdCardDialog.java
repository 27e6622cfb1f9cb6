/*
 * A dialog with a title, an image and an OK button, placed horizontally using a caller-supplied
 * width and margin. Call setWidthAndMargin before the window gains focus. onWindowFocusChanged
 * reads those two fields, together with the content view's width, to compute the window's x
 * offset. Until then both fields are 0. setOkListener installs the only button handler; otherwise
 * the dialog closes only on the back key.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.Logger;

/**
 * 拍摄身份证弹窗
 */
public class TakeIdCardDialog extends Dialog {

    private TextView titleView;//标题
    private TextView okButton;//确定按钮
    private ImageView imageView;

    /**
     * Both values come from setWidthAndMargin; they are only read in onWindowFocusChanged.
     */
    private int screenWidth;
    private int marginLeft;


    private View contentView;

    public TakeIdCardDialog(Context context) {
        super(context, R.style.SystemDialog);
        initView(context);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setWidthAndMargin(int width,int margin) {
        screenWidth = width;
        marginLeft = margin;
    }

    void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        contentView = inflater.inflate(R.layout.dialog_take_id_card, null);
        setContentView(contentView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        imageView = (ImageView) findViewById(R.id.dialog_img);
        okButton = (TextView) findViewById(R.id.dialog_ok);
    }

    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    /**
     * Recomputes the position on every focus change, gained or lost, using the content view's
     * current width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug("take_id_card", "对话框的宽度" + contentView.getWidth());
        int dialogWith = contentView.getWidth();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // LEFT gravity makes lp.x an offset from the left edge, while CENTER_VERTICAL keeps the
        // window centered vertically.
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Centers the dialog within screenWidth and then shifts it right by marginLeft. For
        // example, with a width of 1080, a dialog width of 900 and a margin of 20, x = (1080 -
        // 900) / 2 + 20 = 110.
        lp.x = (screenWidth - dialogWith) / 2 + marginLeft;
        Logger.debug("take_id_card", "x的值" + lp.x + "with>>>>" + screenWidth + "marginleft" + marginLeft + "dialogWith" + dialogWith);

        dialogWindow.setAttributes(lp);
    }
}
