/*
 * Step variant of the day-packet parser: the base parseData checks the header and total length,
 * then calls itemLength and parseItem once for each ten-byte item.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's step records (see ApplicationLayerDayPacket).
 */
public class ApplicationLayerSportPacket extends ApplicationLayerDayPacket<ApplicationLayerSportItemPacket> {

    @Override
    protected int itemLength() {
        return ApplicationLayerSportItemPacket.ITEM_LENGTH;
    }

    @Override
    protected ApplicationLayerSportItemPacket parseItem(byte[] itemData) {
        // The base class passes an array of exactly ITEM_LENGTH bytes, so parseData reads every
        // field.
        ApplicationLayerSportItemPacket item = new ApplicationLayerSportItemPacket();
        item.parseData(itemData);
        return item;
    }

    /**
     * Returns the live list, which the next parseData call clears and refills.
     */
    public ArrayList<ApplicationLayerSportItemPacket> getSportItems() {
        return mItems;
    }
}
