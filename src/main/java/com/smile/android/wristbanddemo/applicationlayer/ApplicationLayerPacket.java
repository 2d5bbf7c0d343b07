package com.smile.android.wristbanddemo.applicationlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-layer packet: 1 byte command id, 1 byte protocol version, then one or more key
 * packets (see ApplicationLayerKeyPacket).
 */
public class ApplicationLayerPacket {
    public static final int HEADER_LENGTH = 2;
    public static final byte VERSION = 0;

    private byte mCommandId;
    private List<ApplicationLayerKeyPacket> mKeyPacketArrays = new ArrayList<>();

    public static byte[] preparePacket(byte commandId, byte[] keyPacket) {
        byte[] data = new byte[HEADER_LENGTH + keyPacket.length];
        data[0] = commandId;
        data[1] = VERSION;
        System.arraycopy(keyPacket, 0, data, HEADER_LENGTH, keyPacket.length);
        return data;
    }

    /**
     * Keys are read one after another; a key that does not fit ends the parse, so the keys
     * before it are kept and the broken tail is dropped.
     */
    public void parseData(byte[] data) {
        mKeyPacketArrays.clear();
        if (data == null || data.length < HEADER_LENGTH) {
            return;
        }
        mCommandId = data[0];
        int index = HEADER_LENGTH;
        while (index < data.length) {
            ApplicationLayerKeyPacket keyPacket = new ApplicationLayerKeyPacket();
            int used = keyPacket.parseData(data, index);
            if (used < 0) {
                break;
            }
            mKeyPacketArrays.add(keyPacket);
            index += used;
        }
    }

    public byte getCommandId() {
        return mCommandId;
    }

    public List<ApplicationLayerKeyPacket> getKeyPacketArrays() {
        return mKeyPacketArrays;
    }
}
