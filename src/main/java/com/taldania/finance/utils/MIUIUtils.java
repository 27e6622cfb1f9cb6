/*
 * Detects a MIUI system by checking whether build.prop defines any of three MIUI keys. If the file
 * cannot be read, the IOException is swallowed and the result stays false.
 */
package com.taldania.finance.utils;

import java.io.IOException;

public final class MIUIUtils {

    enum Model {
        HM1S, Mi4, MiNote, Unknow
    }

    public static boolean isMiuiRom() {
        boolean result = false;
        try {
            BuildPropReader buildPropReader = BuildPropReader.getInstance();
            result = buildPropReader.getProperty("ro.miui.ui.version.code", null) != null
                    || buildPropReader.getProperty("ro.miui.ui.version.name", null) != null
                    || buildPropReader.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException ignore) {
        }
        return result;
    }

}
