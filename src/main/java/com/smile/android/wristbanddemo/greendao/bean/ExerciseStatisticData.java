/*
 * Holds the totals and identity of one exercise session. Identity fields (user name, code, type,
 * source and start time) have no setters and are fixed at construction, while the end time, every
 * total and average, the stride, the climb, the heart-rate figures and obtainTime each have a
 * setter so they can be filled in later.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * The totals of one exercise session; the row is written at its start and completed at its end.
 * Times are Unix seconds.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class ExerciseStatisticData {
    private Long id;
    /**
     * May hold whatever the caller passes, including null; nothing here checks it.
     */
    private String userName;
    private int exerciseCode;
    private int exerciseType;
    private int exerciseSource;
    /**
     * A long, while totalDuration is an int; an int of seconds still covers more than 68 years.
     */
    private long startTime;
    /**
     * Settable separately from startTime; nothing checks that endTime is not before startTime.
     */
    private long endTime;
    /**
     * Its own field; nothing keeps it equal to endTime minus startTime. A start of 1000 and an end
     * of 1600 would match a duration of 600 only if the caller sets it so.
     */
    private int totalDuration;
    /**
     * The int totals hold at most 2147483647 each; no overflow check is made when they are set.
     */
    private int totalStep;
    private int totalDistance;
    private int totalCalories;
    /**
     * Average and maximum speed are doubles, while stride and climb are ints. Nothing checks that
     * averSpeed is not above maxSpeed.
     */
    private double averSpeed;
    private double maxSpeed;
    private int stride;
    private int totalClimb;
    /**
     * The heart-rate average and maximum are ints, stored unchecked; an average above the maximum
     * is accepted.
     */
    private int averHrp;
    private int maxHrp;
    /**
     * Settable, so it can be updated when the row is completed, independent of the start and end
     * times.
     */
    private Date obtainTime;

    /**
     * Takes all eighteen fields at once. A row started early can pass zeros for the totals and
     * fill them in later through the setters.
     */
    public ExerciseStatisticData(Long id, String userName, int exerciseCode, int exerciseType, int exerciseSource, long startTime, long endTime, int totalDuration, int totalStep, int totalDistance, int totalCalories, double averSpeed, double maxSpeed, int stride, int totalClimb, int averHrp, int maxHrp, Date obtainTime) {
        this.id = id;
        this.userName = userName;
        this.exerciseCode = exerciseCode;
        this.exerciseType = exerciseType;
        this.exerciseSource = exerciseSource;
        this.startTime = startTime;
        this.endTime = endTime;
        this.totalDuration = totalDuration;
        this.totalStep = totalStep;
        this.totalDistance = totalDistance;
        this.totalCalories = totalCalories;
        this.averSpeed = averSpeed;
        this.maxSpeed = maxSpeed;
        this.stride = stride;
        this.totalClimb = totalClimb;
        this.averHrp = averHrp;
        this.maxHrp = maxHrp;
        this.obtainTime = obtainTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public int getExerciseCode() {
        return exerciseCode;
    }

    public int getExerciseType() {
        return exerciseType;
    }

    public int getExerciseSource() {
        return exerciseSource;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(int totalCalories) {
        this.totalCalories = totalCalories;
    }

    public double getAverSpeed() {
        return averSpeed;
    }

    public void setAverSpeed(double averSpeed) {
        this.averSpeed = averSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getTotalClimb() {
        return totalClimb;
    }

    public void setTotalClimb(int totalClimb) {
        this.totalClimb = totalClimb;
    }

    public int getAverHrp() {
        return averHrp;
    }

    public void setAverHrp(int averHrp) {
        this.averHrp = averHrp;
    }

    public int getMaxHrp() {
        return maxHrp;
    }

    public void setMaxHrp(int maxHrp) {
        this.maxHrp = maxHrp;
    }

    public Date getObtainTime() {
        return obtainTime;
    }

    public void setObtainTime(Date obtainTime) {
        this.obtainTime = obtainTime;
    }
}
