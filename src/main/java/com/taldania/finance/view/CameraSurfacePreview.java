/*
 * Shows a live camera preview on a SurfaceView and can take a still picture. The camera is opened
 * and configured when the surface is created, preview starts when the surface changes, and the
 * camera is stopped and released when the surface is destroyed. A registered PreviewCallback
 * learns whether setup succeeded. The camera id is static, starts as the back camera and is not
 * changed in this class; the front-facing flag it implies is written to DefaultSettings on each
 * configuration.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.user.DefaultSettings;
import com.taldania.finance.utils.CameraUtils;

public class CameraSurfacePreview extends SurfaceView implements SurfaceHolder.Callback {

	private static int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean previewStarted = false;
	private Camera camera;
	private SurfaceHolder holder;
	private CameraSurfaceVideoPreview.PreviewCallback callback;
	
	public CameraSurfacePreview(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// Push-buffer type is set so older Android versions accept camera frames on this surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraSurfacePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public CameraSurfacePreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void setCameraParameters() {
		Camera.Parameters params = camera.getParameters();

		// auto focus
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}

		// 预览尺寸 (preview size, optimal size)
		Camera.Size size = CameraUtils.findClosestPreviewSize(params.getSupportedPreviewSizes(), 1);
		// Preview and picture sizes both come from CameraUtils.findClosestPreviewSize with 1 as
		// its second argument, each from its own supported list.
		params.setPreviewSize(size.width, size.height);
		
		// 拍摄尺寸 (picture size, optimal size)
		size = CameraUtils.findClosestPreviewSize(params.getSupportedPictureSizes(), 1);
		params.setPictureSize(size.width, size.height);

		// 设置摄像头参数
		camera.setParameters(params);

		// 记录当前是否为前置摄像头
		DefaultSettings.frontCameraPreview = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}
	
	// 拍照
	public void takePicture(Camera.PictureCallback callback) {
		// Needs the camera opened in surfaceCreated; after surfaceDestroyed the field is null.
		camera.takePicture(null, null, callback);
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	public void setCreateCallback(CameraSurfaceVideoPreview.PreviewCallback createCallback) {
		// A null argument keeps the callback already set.
		if (createCallback != null) {
			this.callback = createCallback;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.debug("CameraSurfacePreview", "surfaceChanged() is called");
		
		try {
			// Runs on every surface change; if setup failed the camera may be null, and the
			// resulting exception is only logged.
			camera.startPreview();
		} catch (Exception e) {
			Logger.debug("CameraSurfacePreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug("CameraSurfacePreview", "surfaceCreated() is called");
		
		try {
			// A failure in open, configuration or preview setup lands in the catch, so
			// previewStarted reports the real outcome to the callback.
			camera = Camera.open(cameraId);
			setCameraParameters();
			camera.setPreviewDisplay(holder);
			previewStarted = true;
		} catch (Exception e) {
			Logger.debug("CameraSurfacePreview", "Error setting camera preview: " + e.getMessage());
			previewStarted = false;
		}
		
		if (callback != null) {
			callback.onCameraReady(previewStarted);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check covers a camera that never opened; stopping before release frees the
		// camera for other apps.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		
		Logger.debug("CameraSurfacePreview", "surfaceDestroyed() is called");
	}

}
