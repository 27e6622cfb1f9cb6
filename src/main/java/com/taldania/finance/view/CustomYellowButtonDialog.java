/*
 * Builds a dialog with a title, a message, one action button and a close image, looks up all four
 * views once in the constructor, and lets callers fill the text and attach listeners through
 * setters. Empty button text or an empty message leaves the layout's own text in place. The button
 * and close listeners are replaced on every call, so passing null clears them.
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
 * 自定义单按钮对话框 标题-详情-按钮-关闭按钮
 * 
 */
public class CustomYellowButtonDialog extends Dialog implements View.OnClickListener {

	private ImageView closeButton;
	private TextView titleView;
	private TextView okButton;
	private TextView messageView;

	public CustomYellowButtonDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_yellow_btn_dialog);

		// Neither the back key nor a tap outside closes this dialog; it stays open until code
		// dismisses it, for example from the close or OK listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		titleView = (TextView) findViewById(R.id.dialog_title);
		okButton = (TextView) findViewById(R.id.dialog_ok);
		messageView = (TextView) findViewById(R.id.dialog_message);
		closeButton = (ImageView) findViewById(R.id.dialog_close);
	}

	public void setMessageGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	@Override
	public void onClick(View v) {

	}

	public void setCloseListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/**
	 * An empty okText keeps the layout's label and an empty message keeps the current text, but
	 * okListener is set on every call and replaces any earlier listener.
	 */
	public void setContent(String okText, String message,
			View.OnClickListener okListener) {
		if (!StringUtils.isEmpty(okText)) {
			okButton.setText(okText);
		}
		if (StringUtils.isNotEmpty(message)) {
			messageView.setText(message);
		}
		okButton.setOnClickListener(okListener);
	}
}
