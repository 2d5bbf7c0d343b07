package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's records from the band: a 3-byte header (date as in the exercise packets: year since 2000 7 bits, month 4,
 * day 5; then the item count), then count items of itemLength() bytes each.
 */
public abstract class ApplicationLayerDayPacket<T> {
    public static final int HEADER_LENGTH = 3;

    private int mYear;
    private int mMonth;
    private int mDay;
    protected ArrayList<T> mItems = new ArrayList<>();

    protected abstract int itemLength();

    protected abstract T parseItem(byte[] itemData);

    /**
     * Returns false, keeping no items, when the length does not match the item count.
     */
    public boolean parseData(byte[] data) {
        mItems.clear();
        if (data == null || data.length < HEADER_LENGTH) return false;
        int count = data[2] & 0xFF;
        if (data.length != HEADER_LENGTH + count * itemLength()) return false;
        mYear = ((data[0] >> 1) & 0x7F) + 2000;
        mMonth = ((data[0] << 3) & 0x08) | ((data[1] >> 5) & 0x07);
        mDay = data[1] & 0x1F;
        byte[] itemData = new byte[itemLength()];
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, HEADER_LENGTH + i * itemLength(), itemData, 0, itemData.length);
            mItems.add(parseItem(itemData));
        }
        return true;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}
