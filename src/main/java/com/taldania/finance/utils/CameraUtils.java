/*
 * Camera and OCR helpers built on the android.hardware.Camera API. findClosestPreviewSize compares
 * candidate widths against the DefaultSettings screen width times a factor. hasFrontCamera walks
 * the camera info list through hasCameraFacing. startScan starts the recognition engine and opens
 * CaptureActivity for a bank-card scan.
 */
package com.taldania.finance.utils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;

import com.idcard.TRECAPIImpl;
import com.idcard.TStatus;
import com.idcard.TengineID;
import com.taldania.finance.platform.util.ToastUtils;
import com.turui.bank.ocr.CaptureActivity;
import com.taldania.finance.user.AppState;
import com.taldania.finance.user.DefaultSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtils {
	private static Camera cameraInstance = null;
	private static int cameraIndex = 0;

	/**
	 * Picks the size whose width is nearest screenWidth * previewSize, with ties going to the earlier
	 * entry. For example, 2 * 640 = 1280, so from widths 1920, 1280 and 960 it picks 1280. Returns
	 * null for a null or empty list.
	 */
	public static Camera.Size findClosestPreviewSize(List<Camera.Size> previewsList, int previewSize) {
		Camera.Size bestPreviewSize = null;
		if (previewsList != null && previewsList.size() > 0) {
			// previewSize is a multiplier on the screen width, not a size; only widths are
			// compared, so heights play no part in the choice.
			int previewWidth = DefaultSettings.screenWidth * previewSize;
			int[] diffs = new int[previewsList.size()];
			int i = 0;
			for (Camera.Size previewSize_ : previewsList) {
				diffs[i++] = Math.abs(previewSize_.width - previewWidth);
			}
			i = 0;
			int minIndex = 0;
			int minDiff = 0;
			// The i == 0 branch seeds the minimum with the first difference, so later entries must
			// beat it strictly.
			for (int diff : diffs) {
				if (i == 0) {
					minDiff = diff;
					minIndex = 0;
				} else {
					if (diff < minDiff) {
						minDiff = diff;
						minIndex = i;
					}
				}
				i++;
			}
			bestPreviewSize = previewsList.get(minIndex);
		}
		return bestPreviewSize;
	}

	public static File createImageFile() {
		AppState.Paths paths = null;
		File file = new File(paths.idcardDir);
		if (!file.exists() && !file.mkdirs()) {
			return null;
		}
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
		return new File(file.getPath() + File.separator + "IMG_" + date + ".jpg");
	}

	public static File createVideoFile() {
		AppState.Paths paths = null;
		File file = new File(paths.videoDir);
		if (!file.exists() && !file.mkdirs()) {
			return null;
		}
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
		return new File(file.getPath() + File.separator + "VIDEO_" + date + ".mp4");
	}

	private static boolean hasCameraFacing(int facing) {
		// Camera.getNumberOfCameras and getCameraInfo exist from API 9, so older devices report no
		// camera of any facing.
		if (getSdkVersion() >= 9) {
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// A single CameraInfo is refilled for each index, and the scan stops at the first
			// camera with the requested facing.
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (facing == cameraInfo.facing) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean hasFrontCamera() {
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Starts the bank-card scan as AddBankFragment does; the activity gets the result under
	 * CaptureActivity.REQUEST_CODE_SCAN.
	 */
	public static void startScan(Activity activity) {
		TRECAPIImpl ocrEngine = new TRECAPIImpl();
		// The engine is started with its own time key; the expired, failed and binding-error
		// statuses each show a toast.
		TStatus engineStatus = ocrEngine.TR_StartUP(activity, ocrEngine.TR_GetEngineTimeKey());
		if (engineStatus == TStatus.TR_TIME_OUT) {
			ToastUtils.show(activity, "OCR 引擎过期");
		} else if (engineStatus == TStatus.TR_FAIL) {
			ToastUtils.show(activity, "OCR 引擎初始化失败");
		} else if (engineStatus == TStatus.TR_BUILD_ERR) {
			ToastUtils.show(activity, "OCR 引擎绑定失败");
		}
		// engineType and extraParam are static on CaptureActivity, so they are set here rather
		// than in the intent; only the engine object travels as the "engine" extra.
		CaptureActivity.engineType = TengineID.TIDBANK;
		CaptureActivity.extraParam = "";
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("engine", ocrEngine);
		activity.startActivityForResult(intent, CaptureActivity.REQUEST_CODE_SCAN);
	}

	public static File createSecondaryImageFile() {
		AppState.Paths paths = null;
		File file = new File(paths.imageCacheDir);
		if (!file.exists() && !file.mkdirs()) {
			return null;
		}
		String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
		return new File(file.getPath() + File.separator + "IMG_" + date + ".jpg");
	}
}
