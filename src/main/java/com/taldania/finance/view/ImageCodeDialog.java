/*
 * A dialog for entering an image verification code. It downloads the code picture from a URL on a
 * background thread and hands the result to a Handler, which puts either the bitmap or a failure
 * drawable into the ImageView. The typed text is read back through getCode. Callers wire the
 * cancel, submit and image-tap listeners. The back key cancels the dialog, but an outside tap does
 * not.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片验证码对话框
 * 
 */
public class ImageCodeDialog extends Dialog {

	private TextView titleView;
	private EditText codeInput;
	private ImageView codeImage;
	// 取消按钮
	private TextView cancelButton;
	// 提交按钮
	private TextView submitButton;

	public ImageCodeDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_image_code);

		setCancelable(true);
		setCanceledOnTouchOutside(false);

		titleView = (TextView) findViewById(R.id.dialog_title);
		codeInput = (EditText) findViewById(R.id.et_dialog_image_code);
		codeImage = (ImageView) findViewById(R.id.iv_dialog_image_code);
		cancelButton = (TextView) findViewById(R.id.tv_dialog_image_code_cancel);
		submitButton = (TextView) findViewById(R.id.tv_dialog_image_code_submit);
	}

	public String getCode() {
		return codeInput.getText().toString();
	}

	public void setImageClickListener(View.OnClickListener listener) {
		codeImage.setOnClickListener(listener);
	}

	/**
	 * Each call starts a new thread. The message is obtained before the download, so both outcomes
	 * reach the handler: success as what 200 with the bitmap in obj, and any exception as what -1.
	 * decodeStream can return null, which still counts as 200.
	 */
	public void loadImage(final String urlString) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = null;
				Message msg = imageHandler.obtainMessage();
				try {
					URL url = new URL(urlString);
					InputStream input = url.openStream();
					bitmap = BitmapFactory.decodeStream(input);
					msg.what = 200;
					msg.obj = bitmap;
				} catch (Exception e) {
					msg.what = -1;
				}
				imageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the dialog. Messages sent from
	 * the download thread are handled on that thread, which is where codeImage is updated.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {// 加载图片
				Bitmap bitmap = (Bitmap) msg.obj;
				// A null decode leaves the current picture in place rather than showing the
				// failure drawable.
				if (bitmap != null) {
					codeImage.setImageBitmap(bitmap);
				}
			} else if (msg.what == -1) {// 加载图片失败
				codeImage.setImageResource(R.drawable.bg_img_loadig_fail);
			}
		}
	};

	public void setCancelButton(String cancelText,
			final View.OnClickListener listener) {
		if (!StringUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}
		cancelButton.setOnClickListener(listener);
	}

	public void clearCode() {
		codeInput.setText("");
	}

	public void setSubmitButton(String submitText,
			View.OnClickListener okListener) {
		if (!StringUtils.isEmpty(submitText)) {
			submitButton.setText(submitText);
		}
		submitButton.setOnClickListener(okListener);
	}

	/**
	 * The field is made focusable in both touch and non-touch modes before focus is requested. The
	 * window is then asked to show the soft keyboard.
	 */
	public void focusCode() {
		codeInput.setFocusable(true);
		codeInput.setFocusableInTouchMode(true);
		codeInput.requestFocus();
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
