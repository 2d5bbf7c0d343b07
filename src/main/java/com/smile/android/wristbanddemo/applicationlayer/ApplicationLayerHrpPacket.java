package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's heart-rate samples: a 3-byte header (date as in the exercise packets: year since 2000 7 bits, month 4,
 * day 5; then the item count), then count items of ApplicationLayerHrpItemPacket.ITEM_LENGTH bytes.
 */
public class ApplicationLayerHrpPacket {
    public static final int HEADER_LENGTH = 3;

    private int mYear;
    private int mMonth;
    private int mDay;
    private ArrayList<ApplicationLayerHrpItemPacket> mItems = new ArrayList<>();

    /**
     * Returns false, keeping no items, when the length does not match the item count.
     */
    public boolean parseData(byte[] data) {
        mItems.clear();
        if (data == null || data.length < HEADER_LENGTH) return false;
        int count = data[2] & 0xFF;
        if (data.length != HEADER_LENGTH + count * ApplicationLayerHrpItemPacket.ITEM_LENGTH) return false;
        mYear = ((data[0] >> 1) & 0x7F) + 2000;
        mMonth = ((data[0] << 3) & 0x08) | ((data[1] >> 5) & 0x07);
        mDay = data[1] & 0x1F;
        byte[] itemData = new byte[ApplicationLayerHrpItemPacket.ITEM_LENGTH];
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, HEADER_LENGTH + i * ApplicationLayerHrpItemPacket.ITEM_LENGTH, itemData, 0, itemData.length);
            ApplicationLayerHrpItemPacket item = new ApplicationLayerHrpItemPacket();
            item.parseData(itemData);
            mItems.add(item);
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

    public ArrayList<ApplicationLayerHrpItemPacket> getHrpItems() {
        return mItems;
    }
}
