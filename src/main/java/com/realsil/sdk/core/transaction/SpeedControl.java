package com.realsil.sdk.core.transaction;

/**
 * Keeps a packet loop at or below a given speed: start() marks the beginning of a packet and
 * block() sleeps for whatever is left of the time that packet may take.
 */
public class SpeedControl {
    private final int packetSize;
    /** Bytes per second; 0 means no limit. */
    private final int speed;
    private final boolean enabled;
    private long startTime;

    public SpeedControl(int packetSize, int speed, boolean enabled) {
        this.packetSize = packetSize;
        this.speed = speed;
        this.enabled = enabled;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void block() {
        if (!enabled || speed <= 0) {
            return;
        }
        long packetTime = packetSize * 1000L / speed;
        long remain = packetTime - (System.currentTimeMillis() - startTime);
        if (remain > 0) {
            try {
                Thread.sleep(remain);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
