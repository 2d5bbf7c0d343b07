package com.smile.android.wristbanddemo.sport;

/**
 * A day's sport totals, summed from its quarter-hour records by WristbandCalculator.
 */
public class SportSubData {
    private int stepCount;
    private int distance;
    private int calory;
    private int activeTime;

    public SportSubData(int stepCount, int distance, int calory, int activeTime) {
        this.stepCount = stepCount;
        this.distance = distance;
        this.calory = calory;
        this.activeTime = activeTime;
    }

    public int getStepCount() {
        return stepCount;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Calories as the band counts them (1/1000 kcal). */
    public int getCalory() {
        return calory;
    }

    /** Minutes. */
    public int getActiveTime() {
        return activeTime;
    }

    @Override
    public String toString() {
        return "SportSubData{stepCount=" + stepCount + ", distance=" + distance + ", calory=" + calory
                + ", activeTime=" + activeTime + "}";
    }
}
