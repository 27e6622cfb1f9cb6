package com.taldania.finance.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Device and app fields sent with every request (filled by init at start-up), the settings the
 * server config hands down, and a few shared UI values.
 */
public class DefaultSettings {

	/** Common request fields. */
	public static String ver;
	public static String verno;
	public static String deviceId;
	public static String deviceType = "android";
	public static String productId;
	public static String channelId = "official";
	/** Push client id. */
	public static String deviceToken;
	public static String vertype = "release";
	public static String mjbname;

	/** From the server config. */
	public static int maxRetry;
	public static double feeRate;
	public static double interestRate;
	/** Titles of tabs 2, 3 and 4. */
	public static String tab2Title;
	public static String tab3Title;
	public static String tab4Title;

	/** Whether the camera preview shows the front camera. */
	public static boolean frontCameraPreview;
	/** Screen width in pixels. */
	public static int screenWidth;
	/** Screen height in pixels. */
	public static int screenHeight;

	/** Fills the device and app fields from the package and the device; runs after ConfigStore.init. */
	public static void init(Context context) {
		productId = context.getPackageName();
		mjbname = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ver = info.versionName;
			verno = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			ver = "";
			verno = "0";
		}
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
