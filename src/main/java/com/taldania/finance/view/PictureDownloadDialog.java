/*
 * A bottom sheet that offers to save an image URL to the device. Tapping save closes the sheet and
 * downloads the image into the app's DCIM directory under a timestamped name; on success it asks
 * the media scanner to index the file. The result appears as a toast on the UI thread, and callers
 * may override the success and failure texts. The context passed in must be an Activity, because
 * it is cast and later used for runOnUiThread and sendBroadcast.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.user.AppState;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.http.download.DownloadTask;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存图片对话框
 * 
 */
public class PictureDownloadDialog extends Dialog implements View.OnClickListener {

	/** 保存图片按钮 */
	private TextView saveButton;

	private String successMessage = "图片保存成功";

	private String failMessage = "图片保存失败";

	private Activity activity;
	private String imageUrl;

	public PictureDownloadDialog(Context context, String imageUrl) {
		super(context, R.style.SystemDialog);
		this.activity = (Activity) context;
		this.imageUrl = imageUrl;
		this.initDialog();
	}

	/**
	 * 0 means success and any other value means failure. The toast is posted through
	 * runOnUiThread, so it shows on the UI thread no matter which thread the download callback
	 * runs on.
	 */
	private void showResultToast(final int result) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (result == 0) {
					ToastUtils.show(activity, successMessage);
				} else {
					ToastUtils.show(activity, failMessage);
				}
			}
		});

	}

	private void initDialog() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(activity);

		View view = inflater.inflate(R.layout.dialog_download_picture, null);
		setContentView(view);

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		// 获取window对象
		Window window = getWindow();
		// The window is stretched to full width and docked to the bottom edge, so the dialog
		// appears as a sheet across the bottom of the screen.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 显示在底部
		wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		window.setAttributes(wl);
		// 设置动画效果
		window.setWindowAnimations(R.style.dialog_enter_exit_style);

		initViews();
	}

	private void savePicture() {
		// With an empty URL, save does nothing at all, not even a failure toast.
		if (!StringUtils.isEmpty(imageUrl)) {
			// The timestamp has one-second resolution, so two saves within the same second build
			// the same file path.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
					Locale.CHINESE).format(new Date());
			final String filePath = AppState.Paths.dcimDir + File.separator
					+ "IMG_" + timeStamp + ".jpg";

			DownloadTask task = new DownloadTask(imageUrl, filePath,
					new ResponseListener() {
						@Override
						public void onResponse(
								ProtocolType.ResponseEvent event,
								HttpResponse response) {
							// Only SUCCESS, ERROR and NO_NETWORK produce a toast; any other event
							// is ignored.
							if (ProtocolType.ResponseEvent.SUCCESS == event) {
								showResultToast(0);
								// The scan broadcast asks the media scanner to index the new file,
								// so gallery apps can list it.
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent.setData(Uri.fromFile(new File(filePath)));
								activity.sendBroadcast(intent);
							} else if (ProtocolType.ResponseEvent.ERROR == event
									|| ProtocolType.ResponseEvent.NO_NETWORK == event) {
								showResultToast(1);
							}
						}
					});
			task.execute();
		}
	}

	void initViews() {
		// 取消
		View button = findViewById(R.id.btn_dialog_cancel);
		button.setOnClickListener(this);
		// 保存图片
		saveButton = (TextView) findViewById(R.id.dialog_save_picture);
		saveButton.setOnClickListener(this);
	}

	public void setSaveButtonText(String text) {
		saveButton.setText(text);
	}

	/**
	 * An empty message keeps the current text, which is the built-in default until it is changed.
	 */
	public void setSuccessMessage(String message) {
		if (StringUtils.isNotEmpty(message)) {
			this.successMessage = message;
		}
	}

	public void setFailMessage(String message) {
		if (StringUtils.isNotEmpty(message)) {
			this.failMessage = message;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_save_picture:
			// The dialog is dismissed before the download starts, so the outcome is visible only
			// as a toast.
			dismiss();
			savePicture();
			break;
		case R.id.btn_dialog_cancel:
			dismiss();
			break;
		}
	}
}
