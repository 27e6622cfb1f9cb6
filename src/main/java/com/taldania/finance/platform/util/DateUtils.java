package com.taldania.finance.platform.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time and the dates the server sends (epoch millis, "yyyy-MM-dd HH:mm:ss" or
 * "yyyy-MM-dd").
 */
public class DateUtils {

	private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

	/** The current time in the pattern, e.g. "yyyyMMddHHmmss". */
	public static String formatNow(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** A server date in the pattern; text that is no date comes back unchanged. */
	public static String formatDate(String date, String pattern) {
		Date parsed = parse(date);
		return parsed == null ? date : new SimpleDateFormat(pattern, Locale.CHINA).format(parsed);
	}

	/** The millis of a date written in the pattern; 0 when it does not parse. */
	public static long toMillis(String date, String pattern) {
		if (StringUtils.isEmpty(date)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static Date parse(String date) {
		if (StringUtils.isBlank(date)) {
			return null;
		}
		String text = date.trim();
		if (StringUtils.isNumeric(text)) {
			return new Date(Long.parseLong(text));
		}
		for (String pattern : SERVER_PATTERNS) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
