/*
 * Shows a captured ID photo read from the "filePath" extra, with a hint naming the ID side being
 * checked. Confirming returns result 200 and retaking, or pressing back, returns 400; both results
 * carry the same path back to the caller. An empty path shows a toast and finishes without
 * building the views.
 */
package com.taldania.finance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldania.finance.R;
import com.taldania.finance.view.LoadImageView;

/**
 * 拍照预览页
 * 
 */
public class PictureLandscapePreviewActivity extends Activity implements View.OnClickListener {
	/** 传递的参数filepath */
	private String filePath;
	/** 拍照的类型 2为身份证国徽面 其他为身份证人像面 */
	private int takeType;
	/** 启动相机回调方法是不是重新提交拍照 */
	private boolean isRetake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_landscape_preview);
		filePath = getIntent().getStringExtra("filePath");
		takeType = getIntent().getIntExtra("takeType", 1);
		isRetake = getIntent().getBooleanExtra("isRetake", false);
		// With no path there is nothing to decode, so the screen closes before initViews runs.
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(PictureLandscapePreviewActivity.this, "图片数据为空", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initViews();
		}

	}

	/**
	 * 功能:View初始化,用以显示获取图片
	 */
	private void initViews() {
		findViewById(R.id.button_takephoto_success).setOnClickListener(this);
		findViewById(R.id.button_takephoto_retake).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.bottom_view);
		// takeType 2 names the emblem side; every other value, including the default 1, names the
		// portrait side.
		String flag = (takeType == 2) ? "身份证国徽面" : "身份证人像面";
		// The side name is coloured through an HTML font tag passed to Html.fromHtml.
		String hint = "请保持" + "<font color='#ff8200'>" + flag + "信息</font>清晰、无遮挡";
		tv.setText(Html.fromHtml(hint));

		// The file is decoded with default options and stretched to the view with FIT_XY.
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		LoadImageView iv = (LoadImageView) findViewById(R.id.iv_pic_show);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageBitmap(bm);
	}

	/**
	 * 拍照成功事件处理
	 */
	private void confirmPhoto() {
		Intent mIntent = new Intent();
		mIntent.putExtra("filePath", filePath);
		// Result 200 tells the caller to keep the photo at filePath.
		setResult(200, mIntent);
		finish();
	}

	/**
	 * 重新拍照
	 */
	private void retakePhoto() {
		Intent mIntent = new Intent();
		mIntent.putExtra("filePath", filePath);
		// Result 400 tells the caller to take the photo again.
		setResult(400, mIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The 400 result is set before the default back handling runs.
		retakePhoto();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_takephoto_success:
			// All three branches call confirmPhoto, so the outcome is result 200 with the path
			// whatever takeType or isRetake hold.
			if (takeType == 2) {
				confirmPhoto();
			} else {
				if (isRetake) {
					confirmPhoto();
				} else {
					confirmPhoto();
				}
			}
			break;
		case R.id.button_takephoto_retake:
			// 重新拍照
			retakePhoto();
			break;

		default:
			break;
		}

	}

}
