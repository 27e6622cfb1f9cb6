package com.dalnevel.android.tracking.sdk;

import android.content.Context;

/**
 * Backend of the tracker that settings are registered with.
 */
interface TrackerBackend {
    /**
     * MaxentTracker returns the application context here, never the context passed to init.
     */
    Context getContext();

    /**
     * Registers maxent setting.
     */
    void registerSetting(String key, SettingValue trackingValue);
}
