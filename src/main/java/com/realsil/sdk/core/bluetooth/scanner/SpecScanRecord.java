package com.realsil.sdk.core.bluetooth.scanner;

import android.util.SparseArray;

import java.util.Arrays;

/**
 * The manufacturer specific data (AD type 0xFF) found in a raw advertising record, keyed by the
 * little-endian company id that starts each entry.
 */
public class SpecScanRecord {
    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final SparseArray<byte[]> manufacturerSpecificData;

    private SpecScanRecord(SparseArray<byte[]> manufacturerSpecificData) {
        this.manufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * Walks the length-type-value structures; returns null for a null or malformed record.
     */
    public static SpecScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        int currentPos = 0;
        try {
            while (currentPos < scanRecord.length) {
                int length = scanRecord[currentPos++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int dataLength = length - 1;
                int fieldType = scanRecord[currentPos++] & 0xFF;
                if (fieldType == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                    int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8)
                            + (scanRecord[currentPos] & 0xFF);
                    manufacturerData.put(manufacturerId,
                            Arrays.copyOfRange(scanRecord, currentPos + 2, currentPos + dataLength));
                }
                currentPos += dataLength;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        return new SpecScanRecord(manufacturerData);
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    @Override
    public String toString() {
        return "SpecScanRecord{manufacturerSpecificData=" + manufacturerSpecificData + "}";
    }
}
