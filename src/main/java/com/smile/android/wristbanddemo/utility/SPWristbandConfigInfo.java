/*
 * Wraps one private SharedPreferences file with typed static getters and setters, one key constant
 * per setting. Every method reopens the file through getSp, and every setter commits its own
 * editor with apply, which updates memory at once and writes to disk later. Each getter supplies
 * its own default, so those defaults are the app's starting settings, and after deleteAll every
 * getter returns them again. Values stored under free keys through setInfoKeyValue live in the
 * same file beside the fixed keys.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and account state, kept in one private SharedPreferences file. Every
 * getter reads the key its setter writes; a key never written returns the default given here.
 * deleteAll empties the file (log-off).
 */
public class SPWristbandConfigInfo {
    /**
     * Values stored under SP_KEY_MAP_ENGINE_VALUE; the getter falls back to the Google value.
     */
    public static final int MAP_ENGINE_VALUE_BAIDU = 0;
    public static final int MAP_ENGINE_VALUE_GOOGLE = 1;

    /**
     * Name of the preferences file; changing it would make every setting start again from its
     * default, since the old file is no longer read.
     */
    private static final String WRISTBAND_CONFIG_INFO = "WristbandConfigInfo";

    /**
     * These strings are the keys stored on disk, so renaming one makes its getter return the
     * default and leaves the old entry unread.
     */
    private static final String SP_KEY_USER_ID = "SPKeyUserId";
    private static final String SP_KEY_USER_NAME = "SPKeyUserName";
    private static final String SP_KEY_USER_PSW = "SPKeyUserPsw";
    private static final String SP_KEY_NAME = "SPKeyName";
    private static final String SP_KEY_AVATAR_PATH = "SPKeyAvatarPath";
    private static final String SP_KEY_TOURISTS = "SPKeyTourists";
    private static final String SP_KEY_PHONE_STATE = "SPKeyPhoneState";
    private static final String SP_KEY_AGE = "SPKeyAge";
    private static final String SP_KEY_HEIGHT = "SPKeyHeight";
    /**
     * The suffix 2 is part of the stored key; each key must be read with the same type its setter
     * writes, since SharedPreferences throws ClassCastException on a type mismatch.
     */
    private static final String SP_KEY_WEIGHT2 = "SPKeyWeight2";
    private static final String SP_KEY_STRIDE2 = "SPKeyStride2";
    private static final String SP_KEY_SKIN_COLOR = "SPKeySkinColor";
    private static final String SP_KEY_TOTAL_STEP = "SPKeyTotalStep";
    private static final String SP_KEY_UNIT_VALUE = "SPKeyUnitValue";
    private static final String SP_KEY_MAP_ENGINE_VALUE = "SPKeyMapEngineValue";
    private static final String SP_KEY_BONDED_DEVICE = "SPKeyBondedDevice";
    private static final String SP_KEY_BST = "SPKeyBST";
    private static final String SP_KEY_RECONNECT = "SPKeyReconnect";
    private static final String SP_KEY_FIRST_APP_START_FLAG = "SPKeyFirstAppStartFlag";
    private static final String SP_KEY_FIRST_SPLASH_START_FLAG = "SPKeyFirstSplashStartFlag";
    private static final String SP_KEY_FIRST_OTA_START_FLAG = "SPKeyFirstOtaStartFlag";
    private static final String SP_KEY_AGPS_UPDATE_TIME = "SPKeyAgpsUpdateTime";
    private static final String SP_KEY_WEATHER_TIMER = "SPKeyWeatherTimer";
    private static final String SP_KEY_BMOB_LAST_SYNC_DATE = "SPKeyBmobLastSyncDate";
    private static final String SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE = "SPKeyBmobLastHistorySyncDate";
    private static final String SP_KEY_EXERCISE_EXERCISE_ID = "SPKeyExerciseExerciseId";
    private static final String SP_KEY_EXERCISE_EXERCISE_STATE = "SPKeyExerciseExerciseState";
    private static final String SP_KEY_LONG_SIT_START_TIME = "SPKeyLongSitStartTime";
    private static final String SP_KEY_LONG_SIT_END_TIME = "SPKeyLongSitEndTime";
    private static final String SP_KEY_LONG_SIT_CYCLE_TIME = "SPKeyLongSitCycleTime";
    private static final String SP_KEY_NO_DISTURB_TIME = "SPKeyNoDisturbTime";
    private static final String SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL = "SPKeyPutDownThePhoneInterval";
    private static final String SP_KEY_WRIST_BAND_TIME_FORMAT = "SPKeyWristBandTimeFormat";
    private static final String SP_KEY_NOTIFY_SOURCE = "SPKeyNotifySource";
    private static final String SP_KEY_NOTIFY_VERSION = "SPKeyNotifyVersion";
    private static final String SP_KEY_CONTROL_SWITCH_LOST = "SPKeyControlSwitchLost";
    private static final String SP_KEY_CONTROL_SWITCH_LONG_SIT = "SPKeyControlSwitchLongSit";
    private static final String SP_KEY_CONTROL_SWITCH_TURN_OVER_WRIST = "SPKeyControlSwitchTurnOverWrist";
    private static final String SP_KEY_CONTROL_SWITCH_FIND_PHONE = "SPKeyControlSwitchFindPhone";
    private static final String SP_KEY_CONTROL_SWITCH_NO_DISTURB = "SPKeyControlSwitchNoDisturb";
    private static final String SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE = "SPKeyControlSwitchPutDownThePhone";
    private static final String SP_KEY_CONTINUE_HRP_CONTROL = "SPKeyContinueHrpControl";
    private static final String SP_KEY_CONTINUE_BP_CONTROL = "SPKeyContinueBpControl";
    private static final String SP_KEY_NO_DISTURB_IS_REPETITION = "SPKeyNoDisturbIsRepetition";
    private static final String SP_KEY_NOTIFY_CALL_FLAG = "SPKeyNotifyCallFlag";
    private static final String SP_KEY_NOTIFY_SMS_FLAG = "SPKeyNotifySmsFlag";
    private static final String SP_KEY_NOTIFY_QQ_FLAG = "SPKeyNotifyQQFlag";
    private static final String SP_KEY_NOTIFY_WECHAT_FLAG = "SPKeyNotifyWechatFlag";
    private static final String SP_KEY_NOTIFY_LINE_FLAG = "SPKeyNotifyLineFlag";
    private static final String SP_KEY_NOTIFY_WHATS_APP_FLAG = "SPKeyNotifyWhatsAppFlag";
    private static final String SP_KEY_NOTIFY_SKYPE_FLAG = "SPKeyNotifySkypeFlag";
    private static final String SP_KEY_NOTIFY_FACEBOOK_FLAG = "SPKeyNotifyFacebookFlag";
    private static final String SP_KEY_NOTIFY_TWITTER_FLAG = "SPKeyNotifyTwitterFlag";
    private static final String SP_KEY_NOTIFY_WITH_CONTENT_FLAG = "SPKeyNotifyWithContentFlag";

    /**
     * getSharedPreferences returns one cached instance per name within a process, so calling it on
     * every access does not reread the file.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(WRISTBAND_CONFIG_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Empties the whole file: account, settings, bond and the device names kept by address.
     */
    public static void deleteAll(Context context) {
        // clear also drops keys written through setInfoKeyValue; afterwards getFirstAppStartFlag
        // is true and getUserId null again, as on a fresh install.
        getSp(context).edit().clear().apply();
    }

    // ---- account ----
    /** null when nobody is logged in (LoginManagerUtils.isLogin). */
    public static String getUserId(Context context) {
        // The null default is what marks that nobody is logged in.
        return getSp(context).getString(SP_KEY_USER_ID, null);
    }

    public static void setUserId(Context context, String userId) {
        // A null id removes the entry, since SharedPreferences treats a null string put as a
        // remove.
        getSp(context).edit().putString(SP_KEY_USER_ID, userId).apply();
    }

    public static void setUserName(Context context, String userName) {
        // Kept under its own key next to the id; null removes it as with setUserId.
        getSp(context).edit().putString(SP_KEY_USER_NAME, userName).apply();
    }

    public static void setUserPsw(Context context, String userPsw) {
        getSp(context).edit().putString(SP_KEY_USER_PSW, userPsw).apply();
    }

    /** The name shown for the user (nickname, or the login name). */
    public static String getName(Context context) {
        // Null until setName runs, and again after removeName(null).
        return getSp(context).getString(SP_KEY_NAME, null);
    }

    public static void setName(Context context, String name) {
        getSp(context).edit().putString(SP_KEY_NAME, name).apply();
    }

    /** Replaces the stored name; null (as the tourist login passes) removes it. */
    public static void removeName(Context context, String name) {
        // Both branches touch the same key, so afterwards getName returns either null or the given
        // name.
        if (name == null) {
            getSp(context).edit().remove(SP_KEY_NAME).apply();
        } else {
            setName(context, name);
        }
    }

    public static String getAvatarPath(Context context) {
        // Holds a file path, not image data; null means no avatar is stored.
        return getSp(context).getString(SP_KEY_AVATAR_PATH, null);
    }

    public static void setAvatarPath(Context context, String path) {
        getSp(context).edit().putString(SP_KEY_AVATAR_PATH, path).apply();
    }

    /** true while the app is used as a guest (no account). */
    public static boolean getTourists(Context context) {
        // A never-written key reads false, so an empty file does not count as a guest session.
        return getSp(context).getBoolean(SP_KEY_TOURISTS, false);
    }

    public static void setTourists(Context context, boolean isTourists) {
        getSp(context).edit().putBoolean(SP_KEY_TOURISTS, isTourists).apply();
    }

    /** The phone's IMEI, "" when it may not be read; null before it was asked for. */
    public static String getPhoneState(Context context) {
        return getSp(context).getString(SP_KEY_PHONE_STATE, null);
    }

    public static void setPhoneState(Context context, String phoneState) {
        // Storing "" instead of null keeps the could-not-read case apart from never-asked, because
        // a null put removes the key and getPhoneState would return null.
        getSp(context).edit().putString(SP_KEY_PHONE_STATE, phoneState).apply();
    }

    // ---- body (age in years, height in cm, weight in kg, stride in cm) and goal ----
    public static int getAge(Context context) {
        // Until the profile is saved, a user reads as 25 years, 170 cm, 60 kg and a 65 cm stride.
        return getSp(context).getInt(SP_KEY_AGE, 25);
    }

    public static void setAge(Context context, int age) {
        getSp(context).edit().putInt(SP_KEY_AGE, age).apply();
    }

    public static int getHeight(Context context) {
        return getSp(context).getInt(SP_KEY_HEIGHT, 170);
    }

    public static void setHeight(Context context, int height) {
        getSp(context).edit().putInt(SP_KEY_HEIGHT, height).apply();
    }

    /**
     * Stored as int; putting another type under this key would make getInt throw.
     */
    public static int getWeight2(Context context) {
        return getSp(context).getInt(SP_KEY_WEIGHT2, 60);
    }

    public static void setWeight2(Context context, int weight) {
        getSp(context).edit().putInt(SP_KEY_WEIGHT2, weight).apply();
    }

    public static float getStride2(Context context) {
        // Stride is the only body value kept as float, so both its calls must stay on getFloat and
        // putFloat.
        return getSp(context).getFloat(SP_KEY_STRIDE2, 65f);
    }

    public static void setStride2(Context context, float stride) {
        getSp(context).edit().putFloat(SP_KEY_STRIDE2, stride).apply();
    }

    /** The daily step goal. */
    public static int getTotalStep(Context context) {
        // 10000 steps until a goal is saved.
        return getSp(context).getInt(SP_KEY_TOTAL_STEP, 10000);
    }

    public static void setTotalStep(Context context, int totalStep) {
        getSp(context).edit().putInt(SP_KEY_TOTAL_STEP, totalStep).apply();
    }

    /** 1: yellow, 2: white, 3: black */
    public static int getSkinColor(Context context) {
        return getSp(context).getInt(SP_KEY_SKIN_COLOR, 1);
    }

    public static void setSkinColor(Context context, int skinColor) {
        getSp(context).edit().putInt(SP_KEY_SKIN_COLOR, skinColor).apply();
    }

    // ---- display ----
    /** 1: metric, 2: imperial */
    public static int getUnitValue(Context context) {
        return getSp(context).getInt(SP_KEY_UNIT_VALUE, 1);
    }

    public static void setUnitValue(Context context, int unitValue) {
        getSp(context).edit().putInt(SP_KEY_UNIT_VALUE, unitValue).apply();
    }

    /** MAP_ENGINE_VALUE_GOOGLE unless set (the first page switches China to Baidu). */
    public static int getMapEngineValue(Context context) {
        // The default is the Google value, not Baidu.
        return getSp(context).getInt(SP_KEY_MAP_ENGINE_VALUE, MAP_ENGINE_VALUE_GOOGLE);
    }

    public static void setMapEngineValue(Context context, int mapEngineValue) {
        getSp(context).edit().putInt(SP_KEY_MAP_ENGINE_VALUE, mapEngineValue).apply();
    }

    // ---- band ----
    /** The bonded band's address, null when none. */
    public static String getBondedDevice(Context context) {
        // setBondedDevice(null) removes the entry and brings back this null, no-band state.
        return getSp(context).getString(SP_KEY_BONDED_DEVICE, null);
    }

    public static void setBondedDevice(Context context, String address) {
        getSp(context).edit().putString(SP_KEY_BONDED_DEVICE, address).apply();
    }

    public static void setBST(Context context, long bst) {
        // Written as long, so any read of this key must use getLong.
        getSp(context).edit().putLong(SP_KEY_BST, bst).apply();
    }

    /** A value kept under a free key (the band's name under its address). */
    public static String getInfoKeyValue(Context context, String key) {
        // Shares the file with the fixed keys, so a key equal to one of the SP_KEY strings reads
        // that setting; null when the key was never written.
        return getSp(context).getString(key, null);
    }

    public static void setInfoKeyValue(Context context, String key, String value) {
        // After setInfoKeyValue(context, address, name), getInfoKeyValue(context, address) returns
        // name until deleteAll or a new write.
        getSp(context).edit().putString(key, value).apply();
    }

    /** true while a data sync with the band was broken off and the link must be brought back. */
    public static boolean isReconnect(Context context) {
        // A never-written key reads false, meaning no reconnect is pending.
        return getSp(context).getBoolean(SP_KEY_RECONNECT, false);
    }

    // ---- first starts ----
    public static boolean getFirstAppStartFlag(Context context) {
        // The first-start flags default to true, so each first run reads true until its setter
        // writes false.
        return getSp(context).getBoolean(SP_KEY_FIRST_APP_START_FLAG, true);
    }

    public static void setFirstAppStartFlag(Context context, boolean flag) {
        getSp(context).edit().putBoolean(SP_KEY_FIRST_APP_START_FLAG, flag).apply();
    }

    public static boolean getFirstSplashStartFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_FIRST_SPLASH_START_FLAG, true);
    }

    public static void setFirstSplashStartFlag(Context context, boolean flag) {
        getSp(context).edit().putBoolean(SP_KEY_FIRST_SPLASH_START_FLAG, flag).apply();
    }

    // getFirstOTAStartFlag and setFirstOtaStartFlag are one value under one key.
    public static boolean getFirstOTAStartFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_FIRST_OTA_START_FLAG, true);
    }

    public static void setFirstOtaStartFlag(Context context, boolean flag) {
        getSp(context).edit().putBoolean(SP_KEY_FIRST_OTA_START_FLAG, flag).apply();
    }

    // ---- timers (UtilDate.getCurrentTimeSecond() of the last update) ----
    // getAgpsUpdateTime and setAGPSUpdateTime are one value under one key.
    public static int getAgpsUpdateTime(Context context) {
        // 0 until set, meaning no update time stored; the value is whole seconds kept as int.
        return getSp(context).getInt(SP_KEY_AGPS_UPDATE_TIME, 0);
    }

    public static void setAGPSUpdateTime(Context context, int time) {
        getSp(context).edit().putInt(SP_KEY_AGPS_UPDATE_TIME, time).apply();
    }

    public static int getWeatherTimer(Context context) {
        // Same seconds scale as the AGPS time, 0 until a weather update time is stored.
        return getSp(context).getInt(SP_KEY_WEATHER_TIMER, 0);
    }

    public static void setWeatherTimer(Context context, int time) {
        getSp(context).edit().putInt(SP_KEY_WEATHER_TIMER, time).apply();
    }

    // ---- cloud sync marks, null before the first sync ----
    /** "yyyy-MM-dd HH:mm:ss" of the last upload. */
    public static String getBmobLastSyncDate(Context context) {
        // The pattern is fixed-width from year to second, so two such strings sort in time order
        // by plain string comparison.
        return getSp(context).getString(SP_KEY_BMOB_LAST_SYNC_DATE, null);
    }

    public static void setBmobLastSyncDate(Context context, String date) {
        getSp(context).edit().putString(SP_KEY_BMOB_LAST_SYNC_DATE, date).apply();
    }

    /** "yyyyMMdd" start of the last downloaded window. */
    public static String getBmobLastHistorySyncDate(Context context) {
        // The fixed-width yyyyMMdd form likewise sorts in date order as a string.
        return getSp(context).getString(SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE, null);
    }

    public static void setBmobLastHistorySyncDate(Context context, String date) {
        getSp(context).edit().putString(SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE, date).apply();
    }

    // ---- exercise ----
    public static void setExerciseExerciseId(Context context, long exerciseId) {
        // Stored as long, under a key of its own apart from the exercise state.
        getSp(context).edit().putLong(SP_KEY_EXERCISE_EXERCISE_ID, exerciseId).apply();
    }

    /** 0: no exercise is running on the band. */
    public static int getExerciseExerciseState(Context context) {
        // A cleared file reads 0 here.
        return getSp(context).getInt(SP_KEY_EXERCISE_EXERCISE_STATE, 0);
    }

    // ---- reminders ----
    /** Long-sit start and end are whole hours (0..23), the cycle is in minutes. */
    public static int getLongSitStartTime(Context context) {
        // Defaults give a 9-to-18 window with a 60-minute cycle; the setters store what they are
        // given without clamping, so callers keep hours in 0..23.
        return getSp(context).getInt(SP_KEY_LONG_SIT_START_TIME, 9);
    }

    public static void setLongSitStartTime(Context context, int hour) {
        getSp(context).edit().putInt(SP_KEY_LONG_SIT_START_TIME, hour).apply();
    }

    public static int getLongSitEndTime(Context context) {
        return getSp(context).getInt(SP_KEY_LONG_SIT_END_TIME, 18);
    }

    public static void setLongSitEndTime(Context context, int hour) {
        getSp(context).edit().putInt(SP_KEY_LONG_SIT_END_TIME, hour).apply();
    }

    public static int getLongSitCycleTime(Context context) {
        return getSp(context).getInt(SP_KEY_LONG_SIT_CYCLE_TIME, 60);
    }

    public static void setLongSitCycleTime(Context context, int minutes) {
        getSp(context).edit().putInt(SP_KEY_LONG_SIT_CYCLE_TIME, minutes).apply();
    }

    /** "HH:mm--HH:mm", null when never set. */
    public static String getNoDisturbTime(Context context) {
        return getSp(context).getString(SP_KEY_NO_DISTURB_TIME, null);
    }

    public static void setNoDisturbTime(Context context, String time) {
        // Stored as given; the "HH:mm--HH:mm" form is not checked here.
        getSp(context).edit().putString(SP_KEY_NO_DISTURB_TIME, time).apply();
    }

    /** In minutes (10..120). */
    public static int getPutDownThePhoneInterval(Context context) {
        // The default 30 lies in 10..120; the setter does not clamp, so callers keep values in
        // that range.
        return getSp(context).getInt(SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL, 30);
    }

    public static void setPutDownThePhoneInterval(Context context, int minutes) {
        getSp(context).edit().putInt(SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL, minutes).apply();
    }

    /** 1: 12-hour, 2: 24-hour */
    public static byte getControlSwitchWristBandTimeFormat(Context context) {
        // Kept as int and narrowed back to byte; the setter widens the byte, so every byte value
        // round-trips unchanged.
        return (byte) getSp(context).getInt(SP_KEY_WRIST_BAND_TIME_FORMAT, 2);
    }

    public static void setControlSwitchWristBandTimeFormat(Context context, byte timeFormat) {
        getSp(context).edit().putInt(SP_KEY_WRIST_BAND_TIME_FORMAT, timeFormat).apply();
    }

    // ---- notifications ----
    /** 1: notification listener, 2: accessibility service. */
    public static int getNotifySource(Context context) {
        return getSp(context).getInt(SP_KEY_NOTIFY_SOURCE, 1);
    }

    public static void setNotifySource(Context context, int notifySource) {
        getSp(context).edit().putInt(SP_KEY_NOTIFY_SOURCE, notifySource).apply();
    }

    /** 3: the band shows only call, SMS, QQ, WeChat and content. */
    public static int getNotifyVersion(Context context) {
        // Reads 0 until a version is stored.
        return getSp(context).getInt(SP_KEY_NOTIFY_VERSION, 0);
    }

    public static void setNotifyVersion(Context context, int notifyVersion) {
        getSp(context).edit().putInt(SP_KEY_NOTIFY_VERSION, notifyVersion).apply();
    }

    // ---- switches ----
    // smart anti-lost alert
    public static boolean getControlSwitchLost(Context context) {
        // Every control switch and notify flag below defaults to false, so each one reads as off
        // until its setter writes true.
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_LOST, false);
    }

    public static void setControlSwitchLost(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_LOST, value).apply();
    }

    // long-sit reminder
    public static boolean getControlSwitchLongSit(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_LONG_SIT, false);
    }

    public static void setControlSwitchLongSit(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_LONG_SIT, value).apply();
    }

    // turn-over-wrist screen
    public static boolean getControlSwitchTurnOverWrist(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_TURN_OVER_WRIST, false);
    }

    public static void setControlSwitchTurnOverWrist(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_TURN_OVER_WRIST, value).apply();
    }

    // find-phone
    public static boolean getControlSwitchFindPhone(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_FIND_PHONE, false);
    }

    public static void setControlSwitchFindPhone(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_FIND_PHONE, value).apply();
    }

    // no-disturb period
    public static boolean getControlSwitchNoDisturb(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_NO_DISTURB, false);
    }

    public static void setControlSwitchNoDisturb(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_NO_DISTURB, value).apply();
    }

    // put-down-the-phone reminder
    public static boolean getControlSwitchPutDownThePhone(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE, false);
    }

    public static void setControlSwitchPutDownThePhone(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE, value).apply();
    }

    // continuous (background) heart-rate measuring
    public static boolean getContinueHrpControl(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTINUE_HRP_CONTROL, false);
    }

    public static void setContinueHrpControl(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTINUE_HRP_CONTROL, value).apply();
    }

    // continuous (background) blood-pressure measuring
    public static boolean getContinueBpControl(Context context) {
        return getSp(context).getBoolean(SP_KEY_CONTINUE_BP_CONTROL, false);
    }

    public static void setContinueBpControl(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_CONTINUE_BP_CONTROL, value).apply();
    }

    // no-disturb repeats daily
    public static boolean getNoDisturbIsRepetition(Context context) {
        // Unless set, the no-disturb period reads as not repeating.
        return getSp(context).getBoolean(SP_KEY_NO_DISTURB_IS_REPETITION, false);
    }

    public static void setNoDisturbIsRepetition(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NO_DISTURB_IS_REPETITION, value).apply();
    }

    // call
    public static boolean getNotifyCallFlag(Context context) {
        // Each source app has a key of its own, so switching one does not change the others.
        return getSp(context).getBoolean(SP_KEY_NOTIFY_CALL_FLAG, false);
    }

    public static void setNotifyCallFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_CALL_FLAG, value).apply();
    }

    // SMS
    public static boolean getNotifySmsFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_SMS_FLAG, false);
    }

    public static void setNotifySmsFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_SMS_FLAG, value).apply();
    }

    // QQ
    public static boolean getNotifyQQFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_QQ_FLAG, false);
    }

    public static void setNotifyQQFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_QQ_FLAG, value).apply();
    }

    // WeChat
    public static boolean getNotifyWechatFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_WECHAT_FLAG, false);
    }

    public static void setNotifyWechatFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_WECHAT_FLAG, value).apply();
    }

    // Line
    public static boolean getNotifyLineFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_LINE_FLAG, false);
    }

    public static void setNotifyLineFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_LINE_FLAG, value).apply();
    }

    // WhatsApp
    public static boolean getNotifyWhatsAppFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_WHATS_APP_FLAG, false);
    }

    public static void setNotifyWhatsAppFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_WHATS_APP_FLAG, value).apply();
    }

    // Skype
    public static boolean getNotifySkypeFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_SKYPE_FLAG, false);
    }

    public static void setNotifySkypeFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_SKYPE_FLAG, value).apply();
    }

    // Facebook
    public static boolean getNotifyFacebookFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_FACEBOOK_FLAG, false);
    }

    public static void setNotifyFacebookFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_FACEBOOK_FLAG, value).apply();
    }

    // Twitter
    public static boolean getNotifyTwitterFlag(Context context) {
        return getSp(context).getBoolean(SP_KEY_NOTIFY_TWITTER_FLAG, false);
    }

    public static void setNotifyTwitterFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_TWITTER_FLAG, value).apply();
    }

    // notifications carry their text
    public static boolean getNotifyWithContentFlag(Context context) {
        // Reads false until set, like the other notify flags.
        return getSp(context).getBoolean(SP_KEY_NOTIFY_WITH_CONTENT_FLAG, false);
    }

    public static void setNotifyWithContentFlag(Context context, boolean value) {
        getSp(context).edit().putBoolean(SP_KEY_NOTIFY_WITH_CONTENT_FLAG, value).apply();
    }
}
