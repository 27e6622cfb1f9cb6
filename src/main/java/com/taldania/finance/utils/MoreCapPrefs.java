/*
 * Stores and reads the is_more_cap flag in ConfigStore, which reads as false until it is set.
 */
package com.taldania.finance.utils;

import com.taldania.finance.platform.base.config.ConfigStore;

public class MoreCapPrefs {
    public static void setMoreCapEnabled(boolean isMoreCap) {
        ConfigStore.put("is_more_cap", Boolean.valueOf(isMoreCap));
    }

    public static boolean isMoreCapEnabled() {
        return ConfigStore.getBoolean("is_more_cap", false);
    }
}
