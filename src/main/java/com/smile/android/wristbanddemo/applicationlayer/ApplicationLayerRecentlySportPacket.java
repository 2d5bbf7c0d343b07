package com.smile.android.wristbanddemo.applicationlayer;

/**
 * The last record the phone holds, so the band sends only newer ones: date (2 bytes, as in
 * ApplicationLayerSportPacket) and the quarter-hour offset of that day.
 */
public class ApplicationLayerRecentlySportPacket {
    private static final int PACKET_LENGTH = 3;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mOffset;

    public ApplicationLayerRecentlySportPacket(int year, int month, int day, int offset) {
        mYear = year - 2000;
        mMonth = month;
        mDay = day;
        mOffset = offset;
    }

    public byte[] getPacket() {
        byte[] data = new byte[PACKET_LENGTH];
        data[0] = (byte) ((mYear << 1 & 0xFE) | (mMonth >> 3 & 0x01));
        data[1] = (byte) ((mMonth << 5 & 0xE0) | (mDay & 0x1F));
        data[2] = (byte) (mOffset & 0xFF);
        return data;
    }
}
