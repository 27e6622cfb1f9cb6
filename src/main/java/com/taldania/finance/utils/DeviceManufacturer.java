/*
 * Reports whether Build.MANUFACTURER matches one of two fixed brand names, ignoring case; any
 * exception, such as a null manufacturer string, gives false.
 */
package com.taldania.finance.utils;

import android.os.Build;

/**
 * 判断手机厂商
 *
 */
public class DeviceManufacturer {

    public static boolean isMeizu() {
        boolean isMeizu = false;
        try {
            if ("Meizu".toUpperCase().equals(Build.MANUFACTURER.toUpperCase())) {
                isMeizu = true;
            }
        } catch (Exception e) {
        }
        return isMeizu;
    }


    public static boolean isOppo() {
        boolean isOppo = false;
        try {
            // Only the device value is uppercased here, so the constant must stay in capitals.
            if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
                isOppo = true;
            }
        } catch (Exception e) {
        }
        return isOppo;
    }

}
