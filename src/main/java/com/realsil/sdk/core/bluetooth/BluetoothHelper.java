package com.realsil.sdk.core.bluetooth;

import java.util.Locale;

public class BluetoothHelper {
    /**
     * Formats six bytes as an address in the order given, e.g. {0x00,0x11,..} gives "00:11:..".
     * Returns null for fewer than six bytes.
     */
    public static String formatAddressPositive(byte[] data) {
        if (data == null || data.length < 6) {
            return null;
        }
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                data[0], data[1], data[2], data[3], data[4], data[5]);
    }
}
