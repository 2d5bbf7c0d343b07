package com.realsil.sdk.core.bluetooth;

import java.util.UUID;

public class BluetoothUuid {
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;

    /**
     * Expands a 16-bit short value onto the Bluetooth base UUID.
     */
    public static UUID fromShortValue(int shortValue) {
        return new UUID(((long) (shortValue & 0xFFFF) << 32) | 0x1000L, BASE_UUID_LSB);
    }
}
