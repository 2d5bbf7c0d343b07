/*
 * Heart-rate variant of the day-packet parser: the base parseData checks the header and total
 * length, then calls itemLength and parseItem once for each four-byte item.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's heart-rate samples (see ApplicationLayerDayPacket).
 */
public class ApplicationLayerHrpPacket extends ApplicationLayerDayPacket<ApplicationLayerHrpItemPacket> {

    @Override
    protected int itemLength() {
        return ApplicationLayerHrpItemPacket.ITEM_LENGTH;
    }

    @Override
    protected ApplicationLayerHrpItemPacket parseItem(byte[] itemData) {
        ApplicationLayerHrpItemPacket item = new ApplicationLayerHrpItemPacket();
        // The base class always passes an array of exactly ITEM_LENGTH bytes, so the length check
        // in parseData passes.
        item.parseData(itemData);
        return item;
    }

    /**
     * Returns the live list, which the next parseData call clears and refills.
     */
    public ArrayList<ApplicationLayerHrpItemPacket> getHrpItems() {
        return mItems;
    }
}
