package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * One heart-rate record of an exercise session (exerciseId is the id of its ExerciseStatisticData).
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class ExerciseHrpData {
    private Long id;
    private long exerciseId;
    private long timeStamp;
    private int flag;
    private int hrpValue;
    private Date obtainTime;

    public ExerciseHrpData(Long id, long exerciseId, long timeStamp, int flag, int hrpValue, Date obtainTime) {
        this.id = id;
        this.exerciseId = exerciseId;
        this.timeStamp = timeStamp;
        this.flag = flag;
        this.hrpValue = hrpValue;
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

    public int getFlag() {
        return flag;
    }

    public int getHrpValue() {
        return hrpValue;
    }

    public Date getObtainTime() {
        return obtainTime;
    }
}
