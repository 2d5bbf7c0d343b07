/*
 * Stores one GPS point tied to an exercise by exerciseId, with position, altitude, speed and a
 * special-point marker. Only the id can change after construction.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One GPS point of an exercise session (exerciseId is the id of its ExerciseStatisticData).
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class ExercisePointData {
    private Long id;
    /**
     * A primitive long, so it always has a value; unlike the nullable id, it cannot mark a missing
     * link.
     */
    private long exerciseId;
    private long timeStamp;
    /**
     * Longitude and latitude are doubles, while altitude and speed are ints, so any fractional
     * part of those two is lost before they get here.
     */
    private double longitude;
    private double latitude;
    private int altitude;
    private int speed;
    /**
     * Stored as given with no range check; this class attaches no meaning to its values.
     */
    private int specialPoint;
    /**
     * Kept separately from timeStamp; nothing ties the two times together.
     */
    private Date obtainTime;

    public ExercisePointData(Long id, long exerciseId, long timeStamp, double longitude, double latitude, int altitude, int speed, int specialPoint, Date obtainTime) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
        this.specialPoint = specialPoint;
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

    public long getTimeStamp() {
        return timeStamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAltitude() {
        return altitude;
    }

    public int getSpeed() {
        return speed;
    }

    public int getSpecialPoint() {
        return specialPoint;
    }

    public Date getObtainTime() {
        return obtainTime;
    }
}
