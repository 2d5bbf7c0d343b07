/*
 * Holds one night's sleep totals: minutes of deep and light sleep, their sum, and a wake count,
 * all fixed at construction.
 */
package com.smile.android.wristbanddemo.sleep;

/**
 * A night's sleep totals in minutes, and how often the sleeper woke, summed from its
 * mode-change records by WristbandCalculator.
 */
public class SleepSubData {
    private int totalSleepTime;
    private int deepSleepTime;
    private int lightSleepTime;
    private int awakeTimes;

    public SleepSubData(int deepSleepTime, int lightSleepTime, int awakeTimes) {
        this.deepSleepTime = deepSleepTime;
        this.lightSleepTime = lightSleepTime;
        // The total is deep plus light only, so awake time is not counted. For example, 120 deep
        // and 300 light give 420.
        this.totalSleepTime = deepSleepTime + lightSleepTime;
        this.awakeTimes = awakeTimes;
    }

    public int getTotalSleepTime() {
        return totalSleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public int getLightSleepTime() {
        return lightSleepTime;
    }

    public int getAwakeTimes() {
        return awakeTimes;
    }

    @Override
    public String toString() {
        return "SleepSubData{totalSleepTime=" + totalSleepTime + ", deepSleepTime=" + deepSleepTime
                + ", lightSleepTime=" + lightSleepTime + ", awakeTimes=" + awakeTimes + "}";
    }
}
