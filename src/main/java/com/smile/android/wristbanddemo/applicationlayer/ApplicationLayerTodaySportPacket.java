package com.smile.android.wristbanddemo.applicationlayer;

/**
 * Today's totals handed to the band: steps, distance in metres and calories in cal, 4 bytes
 * each, big-endian (the layout of ApplicationLayerTodaySumSportPacket without the date).
 */
public class ApplicationLayerTodaySportPacket {
    private static final int PACKET_LENGTH = 12;
    private int mTotalStep;
    private int mTotalDistance;
    private int mTotalCalory;

    public ApplicationLayerTodaySportPacket(int totalStep, int totalDistance, int totalCalory) {
        mTotalStep = totalStep;
        mTotalDistance = totalDistance;
        mTotalCalory = totalCalory;
    }

    public byte[] getPacket() {
        byte[] data = new byte[PACKET_LENGTH];
        writeInt(data, 0, mTotalStep);
        writeInt(data, 4, mTotalDistance);
        writeInt(data, 8, mTotalCalory);
        return data;
    }

    private static void writeInt(byte[] data, int index, int value) {
        data[index] = (byte) ((value >> 24) & 0xFF);
        data[index + 1] = (byte) ((value >> 16) & 0xFF);
        data[index + 2] = (byte) ((value >> 8) & 0xFF);
        data[index + 3] = (byte) (value & 0xFF);
    }
}
