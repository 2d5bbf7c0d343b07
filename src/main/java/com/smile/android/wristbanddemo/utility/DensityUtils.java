/*
 * Static helpers that scale dp and sp values to pixels and back with the display metrics.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;

/**
 * Conversions between dp/sp and pixels for the screen's density.
 */
public class DensityUtils {

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, int spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
