package com.taldania.finance.utils;

import android.app.Activity;
import android.view.View;

/**
 * Shows or hides the host page's loading layer once a fragment has its content.
 */
public class ViewUtils {

    /**
     * Applies the visibility to the view the activity marks with the tag "loading"; a page
     * without one is left as it is.
     */
    public static void setViewVisibility(Activity activity, int visibility) {
        if (activity == null) {
            return;
        }
        View loading = activity.getWindow().getDecorView().findViewWithTag("loading");
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }
}
