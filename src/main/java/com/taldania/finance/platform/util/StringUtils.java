package com.taldania.finance.platform.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * String checks and the money, rate and card-number texts shown on the pages.
 */
public class StringUtils {

	// A mainland mobile, also with the country code ("86", "+86", "0086") that UiUtils.stripCountryCode removes.
	private static final Pattern MOBILE = Pattern.compile("^(\\+?0{0,2}86)?1[3-9]\\d{9}$");
	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z·•\\s]+$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** A usable value: not empty and not the text "null" the server sends for a missing one. */
	public static boolean isValid(String str) {
		return !isBlank(str) && !"null".equalsIgnoreCase(str.trim());
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isLengthInRange(String str, int min, int max) {
		return str != null && str.length() >= min && str.length() <= max;
	}

	/** A contact name: Chinese characters or letters. */
	public static boolean isValidName(String name) {
		return name != null && NAME.matcher(name.trim()).matches();
	}

	public static boolean isNumeric(String str) {
		return str != null && DIGITS.matcher(str).matches();
	}

	/** Money with two decimals, e.g. 1000.00. */
	public static String formatMoney(double money) {
		return new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** An amount without forced decimals, e.g. 1000 or 1000.5. */
	public static String formatAmount(double amount) {
		return new DecimalFormat("0.##").format(amount);
	}

	/** A rate given as a fraction, as percent text: 0.003 gives "0.3%". */
	public static String formatRate(double rate) {
		return new DecimalFormat("0.####").format(new BigDecimal(String.valueOf(rate)).movePointRight(2)) + "%";
	}

	/** The tail from begin, e.g. the last four digits of a card; null stays null. */
	public static String substringFrom(String str, int begin) {
		if (str == null) {
			return null;
		}
		return str.substring(Math.max(0, Math.min(begin, str.length())));
	}

	public static String substring(String str, int begin, int end) {
		if (str == null) {
			return null;
		}
		int to = Math.max(0, Math.min(end, str.length()));
		return str.substring(Math.max(0, Math.min(begin, to)), to);
	}

	/** Replaces the first count characters with '*'. */
	public static String mask(String str, int count) {
		if (str == null) {
			return null;
		}
		int n = Math.max(0, Math.min(count, str.length()));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(n)).toString();
	}

	public static String urlEncode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
