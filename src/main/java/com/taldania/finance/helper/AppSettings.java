/*
 * Keeps one lazily created, process-wide map of settings and reads values back as int, boolean,
 * String or any object, falling back to caller-supplied defaults. Every key is upper-cased on put,
 * get and remove, so lookups ignore case. getInstance builds the instance on its first call and
 * seeds a single boolean entry. reset clears the map and drops the instance, so the next
 * getInstance starts from a fresh map holding only that seed again.
 */
package com.taldania.finance.helper;

import com.taldania.finance.platform.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Common app settings.
 *
 */
public class AppSettings {
    /**
     * Simple class name, passed to Logger whenever a conversion fails.
     */
    private String tag = AppSettings.class.getSimpleName();

    private static AppSettings appSettings;
    private Map<String, Object> settings;

    /**
     * Constructor.
     */
    private AppSettings() {
        // The only default entry; its key is already upper-case, matching how put stores keys.
        this.settings = new HashMap<>();

        /* 是否摄像头控制，true：成功，false：失败 */
        this.settings.put("IS_CAMERA_SUCCESS", true);
    }

    /**
     * Get the singleton instance of AppSettings.
     * @return The singleton instance of AppSettings.
     */
    public static AppSettings getInstance() {
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    /**
     * 把Object转换成对应的基本变量，默认值为defaultValue
     */
    public int getInt(final String key, final int defaultValue) {
        // An Integer is returned as is, and anything else is parsed from its toString, with the
        // literal text "null" treated as absent. A parse failure is caught and logged, leaving
        // defaultValue. For example, the stored Boolean true gives "true", the parse fails, and
        // defaultValue is returned.
        int returnValue = defaultValue;
        try {
            Object value = get(key);
            if (value != null) {
                if (value instanceof Integer) {
                    returnValue = (Integer) value;
                } else if (!("null".equals(value.toString()))) {
                    returnValue = Integer.valueOf(value.toString());
                }
            }
        } catch (Exception e) {
            Logger.error(tag, tag, e);
        }

        return returnValue;
    }

    /**
     * 把Object转换成对应的基本变量，默认值为defaultValue
     */
    public Boolean getBoolean(final String key, final boolean defaultValue) {
        // Boolean.valueOf is true only for the text "true" in any case. A stored "1" or "yes"
        // therefore yields false rather than defaultValue, which applies only when the key is
        // absent.
        boolean returnValue = defaultValue;
        try {
            Object value = get(key);
            if (value != null) {
                returnValue = Boolean.valueOf(value.toString());
            }
        } catch (Exception e) {
            Logger.error(tag, tag, e);
        }

        return returnValue;
    }


    /**
     * 把Object转换成对应的Object T，默认值为null
     */
    public <T> T getObject(final String key, Class<T> clazz) {
        T returnValue = null;

        try{
            // The cast to T is unchecked and erased, so a mismatched type does not fail inside
            // this try but where the caller uses the result; an absent key gives null.
            returnValue = (T) get(key);
        } catch (Exception e) {
            Logger.debug(tag, e.getMessage());
        }

        return returnValue;
    }

    /**
     * 把Object转换成对应的基本变量，默认值为defaultValue
     */
    public String getString(final String key, String defaultValue) {
        String returnValue = defaultValue;

        try {
            Object value = get(key);
            if (value != null) {
                // Any stored value is turned into text, so a stored Integer 5 yields "5";
                // defaultValue is used only when the key is absent.
                returnValue = value.toString();
            }
        } catch (Exception e) {
            Logger.error(tag, tag, e);
        }

        return returnValue;
    }

    /**
     * Remove a setting
     */
    public void remove(final String key) {
        settings.remove(key.toUpperCase());
    }

    /**
     * Set a setting
     */
    public void put(final String key, Object value) {
        // Upper-casing here and in get and remove makes put("camera", x) retrievable by
        // get("Camera"); a null key throws NullPointerException.
        settings.put(key.toUpperCase(), value);
    }

    /**
     * Get a setting
     */
    public Object get(final String key) {
        return settings.get(key.toUpperCase());
    }

    /**
     * Reset all settings.
     */
    public void reset() {
        // After this, a previously obtained reference holds a null map, so callers must call
        // getInstance again before using settings.
        settings.clear();
        settings = null;
        appSettings = null;
    }

    /**
     * 从应用实例中取得字符串参数，如果为Null，则返回默认值""
     */
    public String getString(final String key) {
        return getString(key, "");
    }

    /**
     * 从应用实例中取得整型参数，如果为Null，则返回默认值0
     */
    public int getInt(final String key) {
        return getInt(key, 0);
    }

    /**
     * 从应用实例中取得布尔型型参数，如果为Null，则返回默认值False
     */
    public Boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }
}
