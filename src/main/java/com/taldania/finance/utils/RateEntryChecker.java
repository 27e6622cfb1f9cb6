package com.taldania.finance.utils;

import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.StringUtils;

/**
 * The rate-calculator entry is offered only when the app config gave its page
 * (HomeDataParser.saveAppConfig stores "rate_calculate_url").
 */
public class RateEntryChecker {

    public static boolean isEnabled() {
        return StringUtils.isNotEmpty(ConfigStore.getString("rate_calculate_url"));
    }
}
