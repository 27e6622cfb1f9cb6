package com.taldania.finance.platform.util;

import android.util.Log;

/**
 * android.util.Log with a default tag for callers that pass none.
 */
public class Logger {

	private static final String DEFAULT_TAG = "taldania";

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag(tag), text(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag(tag), text(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag(tag), text(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), text(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), text(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), text(msg), tr);
	}
}
