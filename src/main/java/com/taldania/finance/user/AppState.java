package com.taldania.finance.user;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Runtime state shared by the screens, and the app's directories.
 */
public class AppState {

	/** Selected tab. */
	public static int selectedTab;
	public static boolean debugEnabled;
	/** When the app last went to the background; 0 before that. */
	public static long lastTime;
	/** Unread online-service messages (red dot). */
	public static int unreadServiceCount;

	/**
	 * Directories under the app's external files dir (internal files dir when there is none).
	 * imageCacheDir and upgradeDir end with "/"; the others do not.
	 */
	public static class Paths {
		public static String imageCacheDir;
		public static String idcardDir;
		public static String livingDir;
		public static String videoDir;
		public static String upgradeDir;
		public static String dcimDir;

		public static void init(Context context) {
			File base = context.getExternalFilesDir(null);
			if (base == null) {
				base = context.getFilesDir();
			}
			String root = base.getAbsolutePath();
			imageCacheDir = root + "/image/";
			idcardDir = root + "/idcard";
			livingDir = root + "/living";
			videoDir = root + "/video";
			upgradeDir = root + "/upgrade/";
			File dcim = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
			dcimDir = dcim != null ? dcim.getAbsolutePath() : root + "/" + Environment.DIRECTORY_DCIM;
		}
	}
}
