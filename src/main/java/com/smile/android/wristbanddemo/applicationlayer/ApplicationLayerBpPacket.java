/*
 * Reads one day's blood-pressure samples through the ApplicationLayerDayPacket base, supplying the
 * sample length and how one sample's bytes become an ApplicationLayerBpItemPacket.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;

/**
 * One day's blood-pressure samples (see ApplicationLayerDayPacket).
 */
public class ApplicationLayerBpPacket extends ApplicationLayerDayPacket<ApplicationLayerBpItemPacket> {

    @Override
    protected int itemLength() {
        return ApplicationLayerBpItemPacket.ITEM_LENGTH;
    }

    @Override
    protected ApplicationLayerBpItemPacket parseItem(byte[] itemData) {
        // Each call builds a fresh item, so the parsed samples share no state.
        ApplicationLayerBpItemPacket item = new ApplicationLayerBpItemPacket();
        item.parseData(itemData);
        return item;
    }

    public ArrayList<ApplicationLayerBpItemPacket> getBpItems() {
        // Returns the inherited mItems list itself, not a copy.
        return mItems;
    }
}
