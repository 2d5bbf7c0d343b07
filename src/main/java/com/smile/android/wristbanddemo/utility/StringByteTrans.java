package com.smile.android.wristbanddemo.utility;

/**
 * Conversions between strings and bytes for the band protocol and its logs.
 */
public class StringByteTrans {

    /**
     * The bytes as upper-case hex pairs, each followed by a space: {0x0A, 0xFF} gives "0A FF ".
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte value : b) {
            sb.append(String.format("%02X", value & 0xFF)).append(' ');
        }
        return sb.toString();
    }

    /**
     * "0AFF" gives {0x0A, (byte) 0xFF}; two hex digits per byte.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The text's UTF-8 bytes (the user id sent to the band).
     */
    public static byte[] Str2Bytes(String str) {
        return str.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
