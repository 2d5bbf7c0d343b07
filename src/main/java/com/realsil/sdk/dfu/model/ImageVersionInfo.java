package com.realsil.sdk.dfu.model;

/**
 * Version of one image slot reported by the device; indication is the slot's 2-bit value from the
 * image version indicator.
 */
public class ImageVersionInfo {
    private final int bitNumber;
    private final int indication;
    private final int version;

    public ImageVersionInfo(int bitNumber, int indication, int version) {
        this.bitNumber = bitNumber;
        this.indication = indication;
        this.version = version;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public int getIndication() {
        return indication;
    }

    public int getVersion() {
        return version;
    }
}
