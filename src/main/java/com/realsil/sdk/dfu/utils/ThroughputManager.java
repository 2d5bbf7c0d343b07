/*
 * Records wall-clock times around one transfer. start() stamps the beginning and clears any old
 * end, sendOver() stamps the end, and getThroughput() pairs the size given to setPacketSize with
 * the elapsed milliseconds. The static helpers format sizes, durations and speeds for display.
 */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.model.Throughput;

import java.util.Locale;

/**
 * Measures one transfer: total bytes and the time from start() to sendOver().
 */
public class ThroughputManager {
    private long startTime;
    private long endTime;
    private int packetSize;

    public void start() {
        startTime = System.currentTimeMillis();
        endTime = 0;
    }

    public void sendOver() {
        endTime = System.currentTimeMillis();
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public Throughput getThroughput() {
        // Before sendOver the duration runs up to now, and before any start() it is 0.
        long end = endTime > 0 ? endTime : System.currentTimeMillis();
        return new Throughput(packetSize, startTime > 0 ? end - startTime : 0);
    }

    public static String formatedSize(long size) {
        if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB", size / (1024f * 1024f));
        } else if (size >= 1024) {
            return String.format(Locale.US, "%.2f KB", size / 1024f);
        }
        return size + " B";
    }

    public static String formatedDurationMilli(long duration) {
        return String.format(Locale.US, "%.1f s", duration / 1000f);
    }

    public static String formatedSpeed(long size, long duration) {
        if (duration <= 0) {
            return "--";
        }
        // Bytes per millisecond scaled to KB/s: 2048 bytes over 1000 ms gives 2.00 KB/s. A zero or
        // negative duration shows "--".
        return String.format(Locale.US, "%.2f KB/s", size * 1000f / 1024f / duration);
    }
}
