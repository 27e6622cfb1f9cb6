package com.taldania.finance.user;

/**
 * Channel and app version appended to H5 page URLs; DefaultSettings.init fills them.
 */
public class AppInfo2 {

	public static class Channel {
		public static String channel;
		/** The app's version name. */
		public static String deviceInfo;
	}
}
