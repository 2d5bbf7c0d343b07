package com.smile.android.wristbanddemo.applicationlayer;

/**
 * User profile for the band's calorie and distance estimates: age in years, weight in kg and
 * stride in cm, one byte each.
 */
public class ApplicationLayerUserPacket {
    private static final int USER_LENGTH = 3;
    private int mAge;
    private int mWeight;
    private int mStride;

    public ApplicationLayerUserPacket(int age, int weight, int stride) {
        mAge = age;
        mWeight = weight;
        mStride = stride;
    }

    public byte[] getPacket() {
        byte[] data = new byte[USER_LENGTH];
        data[0] = (byte) (mAge & 0xFF);
        data[1] = (byte) (mWeight & 0xFF);
        data[2] = (byte) (mStride & 0xFF);
        return data;
    }
}
