package com.realsil.sdk.core.algorithm;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) over part of a buffer; used to check
 * image buffers against the value the DFU target reports.
 */
public class CRC16 {
    public static int calcCrc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
