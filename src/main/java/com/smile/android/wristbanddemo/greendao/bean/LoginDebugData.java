/*
 * Records the Android SDK, phone model, app version, build type, two target version numbers and a
 * date for one debug login. Only the id can change after construction.
 */
package com.smile.android.wristbanddemo.greendao.bean;

import java.util.Date;

/**
 * The phone and app details recorded at a debug login.
 * Stored by GlobalGreenDAO; the id is filled in when the row is saved.
 */
public class LoginDebugData {
    private Long id;
    /**
     * The SDK level is kept as a String, while the target versions below are numbers.
     */
    private String androidSdk;
    private String phoneModel;
    private String appVersion;
    private String buildType;
    /**
     * Boxed Integers, so these two may be null when no target is known, and their getters then
     * return null; unboxing such a value into an int throws NullPointerException.
     */
    private Integer targetAppVersion;
    private Integer targetPatchVersion;
    private Date date;

    public LoginDebugData(Long id, String androidSdk, String phoneModel, String appVersion, String buildType, Integer targetAppVersion, Integer targetPatchVersion, Date date) {
        this.id = id;
        this.androidSdk = androidSdk;
        this.phoneModel = phoneModel;
        this.appVersion = appVersion;
        this.buildType = buildType;
        this.targetAppVersion = targetAppVersion;
        this.targetPatchVersion = targetPatchVersion;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    /**
     * The only setter; every other field is fixed by the constructor.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getAndroidSdk() {
        return androidSdk;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildType() {
        return buildType;
    }

    public Integer getTargetAppVersion() {
        return targetAppVersion;
    }

    public Integer getTargetPatchVersion() {
        return targetPatchVersion;
    }

    public Date getDate() {
        return date;
    }
}
