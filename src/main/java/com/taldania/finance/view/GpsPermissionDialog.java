/*
 * Shows a fixed title and refusal message from string resources, with a cancel button and an
 * open-GPS button. The text is set in the constructor, and callers attach button labels and
 * listeners afterwards.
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
 * GPS 权限对话框
 * 
 */
public class GpsPermissionDialog extends Dialog {

	private TextView cancelView;
	private TextView openGpsView;

	public GpsPermissionDialog(Context context) {
		super(context, R.style.SystemDialog);
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_gps_permission);

		// Unlike the other dialogs here, the back key and an outside tap both close it, so callers
		// should not depend on either button being pressed.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// 显示对话框标题、消息
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.gps_title);
		TextView msg = (TextView) findViewById(R.id.tv_msg);
		msg.setText(R.string.gps_refuse_message);

		cancelView = (TextView) findViewById(R.id.tv_cancle);
		openGpsView = (TextView) findViewById(R.id.tv_open_gps);
	}

	/**
	 * An empty label keeps the layout's text; the listener is set on every call, including when it
	 * is null.
	 */
	public void setCancelButton(String cancelButtonTxt,
			View.OnClickListener cancelListener) {
		if (!StringUtils.isEmpty(cancelButtonTxt)) {
			cancelView.setText(cancelButtonTxt);
		}
		cancelView.setOnClickListener(cancelListener);
	}

	/**
	 * Follows the same rule as setCancelButton: an empty label is ignored and the listener is set
	 * on every call.
	 */
	public void setOpenGpsButton(String openGpsText,
			View.OnClickListener okListener) {
		if (!StringUtils.isEmpty(openGpsText)) {
			openGpsView.setText(openGpsText);
		}
		openGpsView.setOnClickListener(okListener);

	}
}
