/*
 * Returns the default when the string is null, empty or whitespace only, e.g. "  "; otherwise it
 * returns the string unchanged.
 */
package com.dalnevel.android.tracking.util;

public class StringUtils {
    public static String defaultIfBlank(String str, String defaultValue) {
        if (isBlank(str)) {
            return defaultValue;
        }
        return str;
    }
    private static boolean isBlank(String str) {
        return str == null || str.trim().length() <= 0;
    }
}
