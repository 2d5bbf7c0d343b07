package com.smile.android.wristbanddemo.greendao.bean;

/**
 * One memorandum (reminder) entry; numbering is its slot on the band.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class MemorandumData {
    private Long id;
    private long timeStamp;
    private int numbering;
    private boolean isRemind;
    private String content;

    public MemorandumData(Long id, long timeStamp, int numbering, boolean isRemind, String content) {
        this.id = id;
        this.timeStamp = timeStamp;
        this.numbering = numbering;
        this.isRemind = isRemind;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getNumbering() {
        return numbering;
    }

    public boolean getIsRemind() {
        return isRemind;
    }

    public String getContent() {
        return content;
    }
}
