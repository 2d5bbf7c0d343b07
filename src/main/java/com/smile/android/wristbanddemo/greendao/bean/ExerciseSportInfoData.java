/*
 * Stores one step, distance and calorie record of an exercise, linked by exerciseId, with a flag,
 * a speed and two times. Besides id, only speed can be set after construction.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One step/distance/calorie record of an exercise session (exerciseId is the id of its ExerciseStatisticData).
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class ExerciseSportInfoData {
    private Long id;
    private long exerciseId;
    private long timeStamp;
    /**
     * Held as an int here, although the band bean carries it as a byte.
     */
    private int flag;
    private int steps;
    private int distance;
    private int calories;
    /**
     * A double while the other measures are ints, and it is the only value with a setter, so it
     * can be filled in after the row is built from the band's step, distance and calorie values.
     */
    private double speed;
    private Date obtainTime;

    public ExerciseSportInfoData(Long id, long exerciseId, long timeStamp, int flag, int steps, int distance, int calories, double speed, Date obtainTime) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.flag = flag;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.speed = speed;
        this.obtainTime = obtainTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getExerciseId() {
        return exerciseId;
    }

    /**
     * Kept separately from obtainTime; nothing here ties the two together.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public int getFlag() {
        return flag;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public Date getObtainTime() {
        return obtainTime;
    }
}
