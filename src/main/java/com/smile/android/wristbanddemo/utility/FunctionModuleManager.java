/*
 * Persists and reports which optional modules and functions of the app are available, each as an
 * int flag that is 1 (present) or 0 (absent), plus one boolean request flag. Stored flags live in
 * one private SharedPreferences file: the getter reads its key with a fallback, and the setter
 * clamps its argument to 0 or 1 and writes it with apply(). Other flags are fixed or derived:
 * their getters return 1 or a value computed from ConstantParam checks, and their setters do
 * nothing, so callers can use the same get/set pair for every feature without knowing which ones
 * are stored. deleteAll wipes the file synchronously, after which every stored getter falls back
 * to its default. No call order is required; a getter called before any setter simply yields the
 * default.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.smile.android.wristbanddemo.constant.ConstantParam;

/**
 * All members are static; the Context argument is used only to open the preferences file, and
 * fixed getters ignore it entirely.
 */
public class FunctionModuleManager {


    /**
     * Fallback for getIsRequestModule when the key has never been written or after deleteAll; it
     * is read at call time, so whatever this field holds then is what a fresh install reports.
     */
    public static boolean DEFAULT_IS_REQUEST_MODULE = true;


    /**
     * Absent marker; every storing setter writes this for any argument other than
     * DEFAULT_MODULE_OR_FUNCTION_HAS, so passing -1 or 2 ends up stored as 0.
     */
    public static int DEFAULT_MODULE_OR_FUNCTION_NONE = 0;
    /**
     * Present marker; the only value storing setters keep unchanged, and the value every fixed
     * getter returns.
     */
    public static int DEFAULT_MODULE_OR_FUNCTION_HAS = 1;


    /**
     * Name of the single private preferences file used by every getter, setter and deleteAll;
     * changing it leaves values saved under the old name unreachable, and every stored getter then
     * returns its default.
     */
    private static String FUNCTION_MODULE_CONFIG_INFO = "FunctionModuleConfigInfo";
    /**
     * Key strings are the identifiers on disk, so altering any spelling, odd ones included, makes
     * earlier saves unreadable and the matching getter falls back to its default.
     */
    private static String SP_KEY_IS_REQUEST_MODULE = "SPKeyIsRequsetModule";

    private static String SP_KEY_SPORT_MODULE = "SPKeySportModule";
    private static String SP_KEY_SLEEP_MODULE = "SPKeySleepModule";
    /**
     * Among the stored module keys, only this one is read with present as its fallback; see
     * getHrpModule.
     */
    private static String SP_KEY_HRP_MODULE = "SPKeyHrpModule";
    private static String SP_KEY_BP_MODULE = "SPKeyBpModule";

    private static String SP_KEY_EXERCISE_MODULE = "SPKeyExerciseModule";
    private static String SP_KEY_MY_DEVICE_FUNCTION = "SPKeyMyDeviceFunction";

    private static String SP_KEY_TURN_OVER_WRIST_FUNCTION = "SPKeyTurnOverWristFunction";

    private static String SP_KEY_FIND_PHONE_FUNCTION = "SPKeyFindPhoneFunction";
    private static String SP_KEY_LONG_SIT_FUNCTION = "SPkeyLongSitFunction";
    private static String SP_KEY_LONG_SIT_SET_FUNCTION = "SPKeyLongSitSetFunction";
    private static String SP_KEY_NO_DISTURB_FUNCTION = "SPKeyDisturbFunction";
    private static String SP_KEY_PUTDOWN_THE_PHONE_FUNCTION = "SPKeyPutDownThePhoneFunction";
    private static String SP_KEY_FIND_BAND_FUNCTION = "SPKeyFindBandFunction";
    private static String SP_KEY_WEATHER_FUNCTION = "SPKeyWeatherFunction";
    private static String SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION = "SPKeyWristbandTimeFormatFunction";
    private static String SP_KEY_UNIT_FOR_PHONE_FUNCTION = "SPKeyUnitForPhoneFunction";
    private static String SP_KEY_UNIT_FOR_WRIST_FUNCTION = "SPKeyUnitForWristFunction";
    private static String SP_KEY_MY_CAMERA_FUNCTION = "SPKeyMyCameraFunction";

    private static String SP_KEY_TEST_MAP_FUNCTION = "SPKeyTestMapFunction";

    private static String SP_KEY_SMART_ALARM_FUNCTION = "SPKeySmartAlarmFunction";
    private static String SP_KEY_MEMORANDUM_FUNCTION = "SPKeyMemorandumFunction";
    private static String SP_KEY_MESSAGE_PUSH_FUNCTION = "SPKeyMessagePushFunction";
    private static String SP_KEY_WE_RUN_FUNCTION = "SPKeyWeRunFunction";
    private static String SP_KEY_STRAVA_FUNCTION = "SPKeyStravaFunction";
    private static String SP_KEY_AGPS_UPDATE_FUNCTION = "SPKeyAgpsUpdateFunction";
    private static String SP_KEY_BLE_UPDATE_FUNCTION = "SPKeyBleUpdateFunction";
    private static String SP_KEY_RESET_FUNCTION = "SPKeyResetFunction";
    private static String SP_KEY_ABOUT_FUNCTION = "SPKeyAboutFunction";
    private static String SP_KEY_HELP_FUNCTION = "SPKeyHelpFunction";
    private static String SP_KEY_SHOW_DEBUG_RAW_DATA_FUNCTION = "SPKeyShowDebugRawDataFunction";
    private static String SP_KEY_SET_PERSONAGE_MESSAGE_FUNCTION = "SPKeySetPersonageMessageFunction";
    private static String SP_KEY_SHARING_FUNCTION = "SPKeySharingFunction";
    private static String SP_KEY_RENAME_BAND_FUNCTION = "SPKeyRenameBandFunction";
    private static String SP_KEY_SKIN_COLOR_SELECTION = "SPKeySkinColorSelectionFunction";

    private static String SP_KEY_MENSTRUAL_FUNTION = "SPKeyMenstrualFunction";



    /**
     * Reads the boolean flag, returning DEFAULT_IS_REQUEST_MODULE when the key is missing, e.g.
     * true on first launch with the field unchanged.
     */
    public static boolean getIsRequestModule(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getBoolean(SP_KEY_IS_REQUEST_MODULE, DEFAULT_IS_REQUEST_MODULE);
    }

    public static void setIsRequestModule(Context context, boolean isRequestModule) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        editor.putBoolean(SP_KEY_IS_REQUEST_MODULE, isRequestModule);
        // apply() updates the in-memory copy at once, so a following getIsRequestModule in the
        // same process sees the new value, while the disk write finishes in the background.
        editor.apply();
    }

    /**
     * Fixed at present without touching storage; setSportModule discards its argument, so nothing
     * a caller does changes this result.
     */
    public static int getSportModule(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setSportModule(Context context, int sportModule) {
    }

    public static int getSleepModule(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setSleepModule(Context context, int sleepModule) {
    }

    /**
     * Falls back to present, unlike the BP, exercise and other stored flags, which fall back to
     * absent; on a fresh install getHrpModule returns 1 while getBpModule returns 0.
     */
    public static int getHrpModule(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_HRP_MODULE, DEFAULT_MODULE_OR_FUNCTION_HAS);
    }

    public static void setHrpModule(Context context, int hrpModule) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        // Normalises the argument before storing so the key only ever holds 0 or 1:
        // setHrpModule(ctx, 5) stores 0, setHrpModule(ctx, 1) stores 1, and a later getHrpModule
        // returns exactly that.
        if (hrpModule != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            hrpModule = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_HRP_MODULE, hrpModule);
        editor.apply();
    }

    /**
     * Absent until setBpModule stores 1; the same read-with-fallback pattern is repeated for each
     * stored function below.
     */
    public static int getBpModule(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_BP_MODULE, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setBpModule(Context context, int bpModule) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (bpModule != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            bpModule = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_BP_MODULE, bpModule);
        editor.apply();
    }

    /**
     * Also consulted by getTestMapFunction, so storing 1 here is what lets the test map appear in
     * debug mode.
     */
    public static int getExerciseModule(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_EXERCISE_MODULE, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setExerciseModule(Context context, int exerciseModule) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (exerciseModule != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            exerciseModule = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_EXERCISE_MODULE, exerciseModule);
        editor.apply();
    }

    /**
     * Not stored: derived from ConstantParam.isAppWorkType() on every call, so only that check
     * changes the result, and setSharingFunction cannot override it.
     */
    public static int getSharingFunction(Context context) {
        return ConstantParam.isAppWorkType() ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    public static void setSharingFunction(Context context, int sharingFunction) {
    }

    public static int getMyDeviceFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    /**
     * Counterpart of getMyDeviceFunction despite the different name; it ignores its argument, so
     * the getter stays at 1.
     */
    public static void setMyDeviceModule(Context context, int myDeviceModule) {
    }

    public static int getTurnOverWristFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setTurnOverWristFunction(Context context, int turnOverWristFunction) {

    }

    /**
     * Absent (0) until setFindPhoneFunction stores 1; after deleteAll it drops back to 0.
     */
    public static int getFindPhoneFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_FIND_PHONE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setFindPhoneFunction(Context context, int findPhoneFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (findPhoneFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            findPhoneFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_FIND_PHONE_FUNCTION, findPhoneFunction);
        editor.apply();
    }

    /**
     * Fixed at present; setLongSitFunction has no effect on it.
     */
    public static int getLongSitFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setLongSitFunction(Context context, int longSitFunction) {

    }

    /**
     * Stored separately from getLongSitFunction, which is fixed at 1, so this can report 0 while
     * that reports 1.
     */
    public static int getLongSitSetFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_LONG_SIT_SET_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setLongSitSetFunction(Context context, int longSitSetFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (longSitSetFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            longSitSetFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_LONG_SIT_SET_FUNCTION, longSitSetFunction);
        editor.apply();
    }

    public static int getNoDisturbFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_NO_DISTURB_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setNoDisturbFunction(Context context, int noDisturbFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (noDisturbFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            noDisturbFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_NO_DISTURB_FUNCTION, noDisturbFunction);
        editor.apply();
    }

    public static int getPutDownThePhoneFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_PUTDOWN_THE_PHONE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setPutDownThePhoneFunction(Context context, int putDownThePhoneFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (putDownThePhoneFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            putDownThePhoneFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_PUTDOWN_THE_PHONE_FUNCTION, putDownThePhoneFunction);
        editor.apply();
    }

    /**
     * Fixed at present; a caller cannot turn it off through setFindBandFunction.
     */
    public static int getFindBandFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setFindBandFunction(Context context, int findBandFunction) {

    }

    public static int getWeatherFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_WEATHER_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setWeatherFunction(Context context, int weatherFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (weatherFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            weatherFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_WEATHER_FUNCTION, weatherFunction);
        editor.apply();
    }

    /**
     * Key name says wristband while the method name says wrist; both refer to the same stored
     * value, absent by default.
     */
    public static int getWristTimeFormatFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setWristTimeFormatFunction(Context context, int wristTimeFormatFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (wristTimeFormatFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            wristTimeFormatFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION, wristTimeFormatFunction);
        editor.apply();
    }

    /**
     * Phone-side units are fixed at present, whereas getUnitForWristFunction is read from storage
     * and starts absent.
     */
    public static int getUnitForPhoneFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setUnitForPhoneFunction(Context context, int unitForPhoneFunction) {

    }

    public static int getUnitForWristFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_UNIT_FOR_WRIST_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setUnitForWristFunction(Context context, int unitForWristFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (unitForWristFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            unitForWristFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_UNIT_FOR_WRIST_FUNCTION, unitForWristFunction);
        editor.apply();
    }

    public static int getMyCameraFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setMyCameraFunction(Context context, int myCameraFunction) {

    }

    /**
     * Returns 1 only when ConstantParam.isInDebugMode() is true and the stored exercise flag
     * equals 1, the literal matching DEFAULT_MODULE_OR_FUNCTION_HAS. Trace: debug mode with the
     * exercise flag never set gives getExerciseModule 0, so result 0; after setExerciseModule(ctx,
     * 1), result 1; outside debug mode, always 0.
     */
    public static int getTestMapFunction(Context context) {
        return ConstantParam.isInDebugMode() ? (getExerciseModule(context) == 1 ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE) : DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    /**
     * No-op because the value is derived on each call; change it through setExerciseModule or the
     * debug-mode check.
     */
    public static void setTestMapFunction(Context context, int testMapFunction) {
    }

    public static int getSmartAlarmFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setSmartAlarmFunction(Context context, int smartAlarmFunction) {

    }

    public static int getMemorandumFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_MEMORANDUM_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setMemorandumFunction(Context context, int memorandumFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (memorandumFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            memorandumFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_MEMORANDUM_FUNCTION, memorandumFunction);
        editor.apply();
    }

    public static int getMessagePushFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setMessagePushFunction(Context context, int messagePushFunction) {

    }

    /**
     * Stored flag, absent by default, clamped to 0 or 1 by setWeRunFunction like the others.
     */
    public static int getWeRunFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_WE_RUN_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setWeRunFunction(Context context, int weRunFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (weRunFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            weRunFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_WE_RUN_FUNCTION, weRunFunction);
        editor.apply();
    }

    /**
     * Returns 1 without reading storage, so the value setStravaFunction writes under
     * SP_KEY_STRAVA_FUNCTION has no effect on this result.
     */
    public static int getStravaFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    /**
     * Writes the clamped value like the other storing setters; deleteAll removes it along with
     * every other key.
     */
    public static void setStravaFunction(Context context, int stravaFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (stravaFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            stravaFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_STRAVA_FUNCTION, stravaFunction);
        editor.apply();
    }

    /**
     * Fixed at present; setRenameBandFunction ignores its argument.
     */
    public static int getRenameBand(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setRenameBandFunction(Context context, int renameBandFunction) {

    }

    /**
     * Stored flag that starts absent; setAgpsUpdateFunction(ctx, 1) is the only way to make it
     * return 1.
     */
    public static int getAgpsUpdateFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_AGPS_UPDATE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setAgpsUpdateFunction(Context context, int agpsUpdateFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (agpsUpdateFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            agpsUpdateFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_AGPS_UPDATE_FUNCTION, agpsUpdateFunction);
        editor.apply();
    }

    /**
     * Fixed at present, as are the reset, about and help functions that follow.
     */
    public static int getBleUpdateFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setBleUpdateFunction(Context context, int bleUpdateFunction) {

    }

    public static int getResetFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setResetFunction(Context context, int resetFunction) {

    }

    public static int getAboutFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setAboutFunction(Context context, int aboutFunction) {

    }

    public static int getHelpFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setHelpFunction(Context context, int helpFunction) {

    }

    /**
     * Present exactly when ConstantParam.isInDebugMode() is true at call time; nothing is stored,
     * so the matching setter is a no-op.
     */
    public static int getShowDebugRawDataFunction(Context context) {
        return ConstantParam.isInDebugMode() ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    public static void setShowDebugRawDataFunction(Context context, int showDebugRawDataFunction) {
    }

    public static int getSetPersonageMessageFunction(Context context) {
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static void setSetPersonageMessageFunction(Context context, int setPersonageMessageFunction) {

    }

    /**
     * Read under SP_KEY_SKIN_COLOR_SELECTION, the same key that setSkinColorSelection writes, even
     * though the two method names differ.
     */
    public static int getSkinColorSelectionFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_SKIN_COLOR_SELECTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setSkinColorSelection(Context context, int skinColorSelectionFunction) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (skinColorSelectionFunction != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            skinColorSelectionFunction = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_SKIN_COLOR_SELECTION, skinColorSelectionFunction);
        editor.apply();
    }

    /**
     * Stored under SP_KEY_MENSTRUAL_FUNTION and written by setMenstrualFuntion, with those
     * spellings, both of which callers and storage depend on.
     */
    public static int getMenstrualFunction(Context context) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        return spObj.getInt(SP_KEY_MENSTRUAL_FUNTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    public static void setMenstrualFuntion(Context context, int menstrualFuntion) {
        SharedPreferences spObj = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spObj.edit();
        if (menstrualFuntion != DEFAULT_MODULE_OR_FUNCTION_HAS) {
            menstrualFuntion = DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
        editor.putInt(SP_KEY_MENSTRUAL_FUNTION, menstrualFuntion);
        editor.apply();
    }

    /**
     * Clears every key in the file, including the boolean request flag and the Strava value.
     * commit() writes synchronously on the calling thread, so once it returns, getHrpModule gives
     * 1, getIsRequestModule gives DEFAULT_IS_REQUEST_MODULE, and every other stored flag gives 0.
     * Fixed and derived getters are unaffected.
     */
    public static void deleteAll(Context context) {
        context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
