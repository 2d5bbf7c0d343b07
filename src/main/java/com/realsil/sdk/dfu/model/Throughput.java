package com.realsil.sdk.dfu.model;

/**
 * Bytes sent and the time it took, in milliseconds.
 */
public class Throughput {
    public long packetSize;
    public long deltaTime;

    public Throughput(long packetSize, long deltaTime) {
        this.packetSize = packetSize;
        this.deltaTime = deltaTime;
    }
}
