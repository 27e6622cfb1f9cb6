/*
 * Process-wide static slots holding the latest home status object and code.
 */
package com.taldania.finance.utils;

import com.taldania.finance.model.HomeStatusInfo;

public class HomeStatusHolder {
    public static HomeStatusInfo homeStatusInfo;
    public static int homeStatusCode;
}
