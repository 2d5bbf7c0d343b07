package com.realsil.sdk.core.logger;

import android.util.Log;

/**
 * Logcat output under one tag. The boolean overloads print only when their flag is true, so a
 * caller can keep a message switched off.
 */
public class ZLogger {
    private static final String TAG = "ZLogger";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void v(boolean enabled, String msg) {
        if (enabled) v(msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(boolean enabled, String msg) {
        if (enabled) d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(boolean enabled, String msg) {
        if (enabled) i(msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(boolean enabled, String msg) {
        if (enabled) w(msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
