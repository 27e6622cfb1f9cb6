package com.taldania.finance.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density, and dp/px conversion, from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The logical density: 1.0 at 160 dpi, 2.0 at 320 dpi, 3.0 at 480 dpi.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 2.0 gives 6 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / getDensity(context) + 0.5f);
    }
}
