/*
 * Holds one setting's value and a flag; track copies the value into event params only when the
 * flag is set.
 */
package com.dalnevel.android.tracking.sdk;

class SettingValue {
    private String value;
    private boolean enabled;
    SettingValue(String value, boolean enabled){
        this.value = value;
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    public String getValue() {
        return value;
    }
}
