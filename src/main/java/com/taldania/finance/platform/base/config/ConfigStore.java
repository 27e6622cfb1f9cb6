package com.taldania.finance.platform.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's persistent settings: one SharedPreferences file behind static accessors. init runs
 * first, from the Application. Getters convert between the stored types, so a value put as an
 * Integer can be read with getLong and a number put as text with getInt.
 */
public class ConfigStore {

	private static final String PREFS_NAME = "config_store";

	private static Context context;
	private static SharedPreferences prefs;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static Context getContext() {
		return context;
	}

	/** Stores a String, Integer, Long, Boolean, Float or, as text, any other value; null removes the key. */
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	public static void remove(String key) {
		prefs.edit().remove(key).apply();
	}

	public static boolean contains(String key) {
		return prefs.contains(key);
	}

	/** The value as text, null when absent. */
	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defValue) {
		Object value = prefs.getAll().get(key);
		return value == null ? defValue : value.toString();
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return (int) getLong(key, defValue);
	}

	public static long getLong(String key, long defValue) {
		Object value = prefs.getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return (long) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		return defValue;
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		Object value = prefs.getAll().get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			return Boolean.parseBoolean((String) value);
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		return defValue;
	}
}
