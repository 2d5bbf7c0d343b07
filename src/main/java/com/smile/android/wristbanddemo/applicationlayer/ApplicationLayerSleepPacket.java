/*
 * Sleep variant of the day-packet parser: the base parseData checks the header and total length,
 * then calls itemLength and parseItem for each item of SLEEP_ITEM_LENGTH bytes.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's sleep records (see ApplicationLayerDayPacket).
 */
public class ApplicationLayerSleepPacket extends ApplicationLayerDayPacket<ApplicationLayerSleepItemPacket> {

    @Override
    protected int itemLength() {
        return ApplicationLayerSleepItemPacket.SLEEP_ITEM_LENGTH;
    }

    @Override
    protected ApplicationLayerSleepItemPacket parseItem(byte[] itemData) {
        ApplicationLayerSleepItemPacket item = new ApplicationLayerSleepItemPacket();
        // The base class passes an array of exactly SLEEP_ITEM_LENGTH bytes for each item.
        item.parseData(itemData);
        return item;
    }

    /**
     * Returns the live list, which the next parseData call clears and refills.
     */
    public ArrayList<ApplicationLayerSleepItemPacket> getSleepItems() {
        return mItems;
    }
}
