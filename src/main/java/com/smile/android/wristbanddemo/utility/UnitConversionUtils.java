package com.smile.android.wristbanddemo.utility;

/**
 * Metric to imperial conversions for the value pickers.
 */
public class UnitConversionUtils {

    public static double convertCmToIn(int cm) {
        return cm / 2.54;
    }

    public static double convertKgToLb(int kg) {
        return kg * 2.2046226;
    }
}
