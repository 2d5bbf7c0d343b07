package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.core.utility.DataConverter;

import java.util.Locale;

/**
 * Formats the values the DFU screens show.
 */
public class DfuUtils {
    public static String formatBatteryLevel(int level) {
        return String.format(Locale.US, "%d%%", level);
    }

    /**
     * Level for a level-list battery drawable: 0 to 10000.
     */
    public static int getBatteryLevel(int level) {
        return Math.max(0, Math.min(100, level)) * 100;
    }

    /**
     * Bee family versions are plain numbers; later families pack major.minor.revision.build into
     * 4, 8, 15 and 5 bits (high to low).
     */
    public static String formatImageVersion(int icType, int version) {
        if (icType <= 3) {
            return String.valueOf(version);
        }
        return String.format(Locale.US, "%d.%d.%d.%d", (version >>> 28) & 0x0F, (version >> 20) & 0xFF,
                (version >> 5) & 0x7FFF, version & 0x1F);
    }

    public static String formatImageVersionWithBinId(int icType, int version, int binId) {
        return formatImageVersion(icType, version);
    }

    public static String formatImageVersionWithBitNumber(int icType, int version, int bitNumber) {
        return formatImageVersion(icType, version);
    }

    public static String formatLinkKey(byte[] value) {
        return DataConverter.bytes2HexWithSeparate(value);
    }
}
