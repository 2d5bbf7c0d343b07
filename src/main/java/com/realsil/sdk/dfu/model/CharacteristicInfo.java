package com.realsil.sdk.dfu.model;

/**
 * A characteristic read from the device: its 16-bit UUID short value and the raw value.
 */
public class CharacteristicInfo {
    public int key;
    public byte[] value;

    public CharacteristicInfo(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }
}
