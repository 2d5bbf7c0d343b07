package com.realsil.sdk.core.utility;

public class DataConverter {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2Hex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Hex with a space between bytes, e.g. "01 0A FF".
     */
    public static String bytes2HexWithSeparate(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return builder.toString();
    }
}
