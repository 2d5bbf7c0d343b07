package com.smile.android.wristbanddemo.transportlayer;

/**
 * One transport frame: an 8-byte header (0xAB, flags, payload length 2 bytes, CRC-16 of the
 * payload 2 bytes, sequence id 2 bytes; all big-endian) and the payload. An acknowledgement is a
 * bare header with the ACK flag (and the ERROR flag when the frame arrived broken) and the
 * sequence id of the frame it answers.
 */
public class TransportLayerPacket {
    public static final int HEADER_LENGTH = 8;
    public static final byte MAGIC = (byte) 0xAB;
    public static final byte FLAG_ACK = 0x10;
    public static final byte FLAG_ERROR = 0x20;

    private boolean mAck;
    private boolean mError;
    private int mLength;
    private int mCrc;
    private int mSequenceId;

    public static byte[] prepareDataPacket(byte[] payload, int sequenceId) {
        byte[] data = new byte[HEADER_LENGTH + payload.length];
        writeHeader(data, (byte) 0, payload.length, crc16(payload, 0, payload.length), sequenceId);
        System.arraycopy(payload, 0, data, HEADER_LENGTH, payload.length);
        return data;
    }

    public static byte[] prepareAckPacket(int sequenceId, boolean error) {
        byte[] data = new byte[HEADER_LENGTH];
        writeHeader(data, (byte) (FLAG_ACK | (error ? FLAG_ERROR : 0)), 0, 0, sequenceId);
        return data;
    }

    private static void writeHeader(byte[] data, byte flags, int length, int crc, int sequenceId) {
        data[0] = MAGIC;
        data[1] = flags;
        data[2] = (byte) (length >> 8);
        data[3] = (byte) length;
        data[4] = (byte) (crc >> 8);
        data[5] = (byte) crc;
        data[6] = (byte) (sequenceId >> 8);
        data[7] = (byte) sequenceId;
    }

    /**
     * Reads the header at the start of data; false when data does not start with one.
     */
    public boolean parseHeader(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH || data[0] != MAGIC) {
            return false;
        }
        mAck = (data[1] & FLAG_ACK) != 0;
        mError = (data[1] & FLAG_ERROR) != 0;
        mLength = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        mCrc = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        mSequenceId = ((data[6] & 0xFF) << 8) | (data[7] & 0xFF);
        return true;
    }

    /**
     * True when the payload that follows the header in frame matches the header's CRC.
     */
    public boolean checkPayload(byte[] frame) {
        return frame.length >= HEADER_LENGTH + mLength && crc16(frame, HEADER_LENGTH, mLength) == mCrc;
    }

    /**
     * CRC-16/CCITT-FALSE (polynomial 0x1021, initial 0xFFFF).
     */
    public static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    public boolean isAck() {
        return mAck;
    }

    public boolean isError() {
        return mError;
    }

    public int getLength() {
        return mLength;
    }

    public int getSequenceId() {
        return mSequenceId;
    }
}
