package com.dalnevel.android.tracking.separate;

import java.io.File;

/**
 * Whether the device gives privileged (root) access: an "su" binary in one of the system's
 * binary folders.
 */
public class PrivacyState {
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"};

    public static boolean isEnabled() {
        for (String dir : SU_DIRS) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
