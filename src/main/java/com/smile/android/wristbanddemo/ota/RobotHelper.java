/*
 * Stores three integer timing settings as strings in shared preferences, held by one process-wide
 * instance built from the application context. initialize() must run before getInstance(), which
 * otherwise logs a warning and returns null. Each getter repairs its own key: a missing, empty or
 * non-numeric value is overwritten with the default, and that default is returned.
 */
package com.smile.android.wristbanddemo.ota;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.realsil.sdk.core.base.BaseSharedPrefes;

public class RobotHelper extends BaseSharedPrefes {

    public static final String TAG = "RobotHelper";
    public static final boolean D = true;

    /**
     * volatile makes the double-checked locking in initialize() publish a fully built instance to
     * other threads.
     */
    private static volatile RobotHelper instance = null;

    public static final String KEY_ASSIST_POWER_ON_TIME = "edittext_key_assist_poweron_time";
    public static final String KEY_ASSIST_POWER_0FF_TIME = "edittext_key_assist_poweroff_time";
    public static final String KEY_ASSIST_PAIR_TIME = "edittext_key_assist_pair_time";

    private RobotHelper(Context context) {
        super(context);

        // These reads also write the defaults on first use, so all three keys exist after
        // construction.
        if (D) {
            Log.v(TAG, "getKeyAssistantPowerOnTime:" + getKeyAssistantPowerOnTime());
        }
        if (D) {
            Log.v(TAG, "getKeyAssistantPairTime:" + getKeyAssistantPairTime());
        }
        if (D) {
            Log.v(TAG, "getKeyAssistantPowerOffTime:" + getKeyAssistantPowerOffTime());
        }
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (RobotHelper.class) {
                if (instance == null) {
                    // The application context is kept so the long-lived instance does not hold an
                    // activity.
                    instance = new RobotHelper(context.getApplicationContext());
                }
            }
        }
    }

    public static RobotHelper getInstance() {
        if (instance == null)
            Log.w(TAG, "not initialized, please call initialize(Context context) first");
        return instance;
    }

    public int getKeyAssistantPowerOnTime() {
        String value = getString(KEY_ASSIST_POWER_ON_TIME, null);
        if (TextUtils.isEmpty(value)) {
            set(KEY_ASSIST_POWER_ON_TIME, "4");
            return 4;
        } else {
            // For example, a stored "abc" fails to parse, is replaced by "4", and 4 is returned,
            // while "-2" parses and is returned unchanged.
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                set(KEY_ASSIST_POWER_ON_TIME, "4");
                return 4;
            }
        }
    }

    /**
     * Same repair rule as the power-on time, with default 7.
     */
    public int getKeyAssistantPairTime() {
        String value = getString(KEY_ASSIST_PAIR_TIME, null);
        if (TextUtils.isEmpty(value)) {
            set(KEY_ASSIST_PAIR_TIME, "7");
            return 7;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                set(KEY_ASSIST_PAIR_TIME, "7");
                return 7;
            }
        }
    }

    /**
     * Same repair rule, with default 5, under the key spelled with a zero.
     */
    public int getKeyAssistantPowerOffTime() {
        String value = getString(KEY_ASSIST_POWER_0FF_TIME, null);
        if (TextUtils.isEmpty(value)) {
            set(KEY_ASSIST_POWER_0FF_TIME, "5");
            return 5;
        } else {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                set(KEY_ASSIST_POWER_0FF_TIME, "5");
                return 5;
            }
        }
    }
}
