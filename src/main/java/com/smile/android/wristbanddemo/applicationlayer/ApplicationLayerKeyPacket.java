package com.smile.android.wristbanddemo.applicationlayer;

/**
 * One key of an application-layer packet: 1 byte key, 2 bytes value length (big-endian), then
 * the value bytes.
 */
public class ApplicationLayerKeyPacket {
    public static final int KEY_HEADER_LENGTH = 3;

    private byte mKey;
    private byte[] mKeyData;

    /**
     * A null value gives a key with length 0.
     */
    public static byte[] preparePacket(byte key, byte[] value) {
        int length = value == null ? 0 : value.length;
        byte[] data = new byte[KEY_HEADER_LENGTH + length];
        data[0] = key;
        data[1] = (byte) ((length >> 8) & 0xFF);
        data[2] = (byte) (length & 0xFF);
        if (length != 0) {
            System.arraycopy(value, 0, data, KEY_HEADER_LENGTH, length);
        }
        return data;
    }

    /**
     * Parses the key that starts at offset and returns the bytes it takes, or -1 when the
     * header or the value does not fit in data.
     */
    public int parseData(byte[] data, int offset) {
        if (data.length - offset < KEY_HEADER_LENGTH) {
            return -1;
        }
        int length = ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
        if (data.length - offset - KEY_HEADER_LENGTH < length) {
            return -1;
        }
        mKey = data[offset];
        mKeyData = new byte[length];
        System.arraycopy(data, offset + KEY_HEADER_LENGTH, mKeyData, 0, length);
        return KEY_HEADER_LENGTH + length;
    }

    public byte getKey() {
        return mKey;
    }

    public byte[] getKeyData() {
        return mKeyData;
    }
}
