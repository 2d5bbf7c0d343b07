/*
 * Stores OTA/DFU options in shared preferences through BaseSharedPrefes and hands them out through
 * a process-wide singleton. initialize must run once with a Context before getInstance returns
 * anything other than null. Each getter reads one key and, when that key is absent or empty,
 * writes its default back and returns it, so the first read persists the default. Numeric options
 * are kept as strings, the way text and list preferences save them, and are parsed on read.
 */
package com.smile.android.wristbanddemo.ota;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.realsil.sdk.core.base.BaseSharedPrefes;

public class SettingsHelper extends BaseSharedPrefes {
    public static final String TAG = "SettingsHelper";
    public static final boolean D = true;

    /**
     * Bit flags for SettingsFragment's indicator; each is a distinct bit so they can be ORed
     * together, and PREF_MASK (0) selects no optional section.
     */
    public static final int PREF_MASK = 0x00;
    public static final int PREF_DFU = 0x01;
    public static final int PREF_ADVANCE = 0x02;
    public static final int PREF_FUNCTION_TEST = 0x04;
    public static final int PREF_PRESSURE_TEST = 0x08;
    public static final int PREF_AUTOMATOR_TEST = 0x10;
    public static final int PREF_KEY_ASSISTANT = 0x20;

    private static final String KEY_VERSION_CHECK = "switch_dfu_version_check";
    private static final String KEY_BATTERY_CHECK = "switch_dfu_battery_check";
    private static final String KEY_WORK_MODE_PROMPT = "switch_dfu_work_mode_prompt";
    private static final String KEY_UPLOAD_FILE_PROMPT = "switch_dfu_upload_file_prompt";
    private static final String KEY_BANK_LINK = "switch_dfu_backlink";
    private static final String KEY_DFU_AUTOMATIC_ACTIVE = "switch_dfu_automatic_active";
    private static final String KEY_HID_AUTO_PAIR = "switch_hid_auto_pair";
    private static final String KEY_AUTO_TEST_STOP_WITH_ERROR = "switch_ota_auto_test_stop_with_error";
    private static final String KEY_DFU_SUCCESS_HINT = "switch_dfu_success_hint";

    private static final String KEY_BATTERY_LEVEL_FORMAT = "dfu_battery_check_format";
    private static final String KEY_DFU_SPEED_CONTROL_LEVEL = "dfu_speed_control_level_v2";
    private static final String KEY_DFU_BUFFER_CHECK_LEVEL = "dfu_buffer_check_level_v2";

    /**
     * Public because SettingsFragment attaches a summary listener to this key.
     */
    public static final String KEY_MAX_RECONNECT_TIMES = "edittext_max_reconnect_times";

    // parameter value
    // mechanism work mode
    public static final int MECHANISM_WORK_MODE_PROMPT = 0;
    public static final int MECHANISM_WORK_MODE_SLIENT_PREF = 1;
    public static final int MECHANISM_WORK_MODE_NORMAL_PREF = 2;

    /**
     * volatile so that the double-checked locking in initialize publishes a fully constructed
     * instance to other threads.
     */
    private static volatile SettingsHelper instance;

    /**
     * Only the first call creates the instance; later calls are ignored even when they pass a
     * different Context. The application context is kept so that an Activity is not held for the
     * life of the process.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (SettingsHelper.class) {
                if (instance == null) {
                    instance = new SettingsHelper(context.getApplicationContext());
                }
            }
        }
    }

    private SettingsHelper(Context context) {
        // The logging calls go through the getters, so constructing the helper also writes
        // defaults for every logged key that is not yet stored.
        super(context);
        if (D) Log.v(TAG, "isVersionCheckEnabled:" + isVersionCheckEnabled());
        if (D) Log.v(TAG, "isBatteryCheckEnabled:" + isBatteryCheckEnabled());
        if (D) Log.v(TAG, "isWorkModePromptEnabled:" + isWorkModePromptEnabled());
        if (D) Log.v(TAG, "isUploadFilePromptEnabled:" + isUploadFilePromptEnabled());
        if (D) Log.v(TAG, "isDfuBankLinkEnabled:" + isDfuBankLinkEnabled());
        if (D) Log.v(TAG, "isAutomaticActiveEnabled:" + isAutomaticActiveEnabled());
        if (D) Log.v(TAG, "isHidAutoPairEnabled:" + isHidAutoPairEnabled());
        if (D) Log.v(TAG, "dfuSpeedControlLevel:" + getDfuSpeedControlLevel());
        if (D) Log.v(TAG, "isAutoTestStopWithError:" + isAutoTestStopWithError());
        if (D) Log.v(TAG, "isDfuSuccessHintEnabled:" + isDfuSuccessHintEnabled());
        if (D) Log.v(TAG, "getMaxReconnectTimes:" + getMaxReconnectTimes());
        if (D) Log.v(TAG, "getDfuBufferCheckLevel:" + getDfuBufferCheckLevel());

    }

    /**
     * Returns null, after logging a warning, until initialize has been called.
     */
    public static SettingsHelper getInstance() {
        if (instance == null) {
            Log.w(TAG, "not initialized, please call initialize(Context context) first");
        }
        return instance;
    }

    public boolean isVersionCheckEnabled() {
        String key = KEY_VERSION_CHECK;
        // contains is checked first so that a missing key gets written with its default; after
        // that, getBoolean finds the key and its default argument only serves as a fallback.
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    /**
     * Defaults to true, as do automatic active and stop-on-error; the other switches default to
     * false.
     */
    public boolean isBatteryCheckEnabled() {
        String key = KEY_BATTERY_CHECK;
        if (!contains(key)) {
            set(key, true);
            return true;
        }

        return getBoolean(key, true);
    }

    public int getDfuBatteryLevelFormat() {
        String key = KEY_BATTERY_LEVEL_FORMAT;
        String defaultValue = String.valueOf(0);
        String svalue = getString(key, null);

        // TextUtils.isEmpty treats both a missing key (null) and an empty stored string as unset,
        // writing "0" back and returning 0.
        if (TextUtils.isEmpty(svalue)) {
            set(key, defaultValue);
            return 0;
        }

        return Integer.parseInt(svalue);
    }

    public boolean isWorkModePromptEnabled() {
        String key = KEY_WORK_MODE_PROMPT;
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    public boolean isUploadFilePromptEnabled() {
        String key = KEY_UPLOAD_FILE_PROMPT;
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    public boolean isDfuBankLinkEnabled() {
        String key = KEY_BANK_LINK;
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    public boolean isAutomaticActiveEnabled() {
        String key = KEY_DFU_AUTOMATIC_ACTIVE;
        if (!contains(key)) {
            set(key, true);
            return true;
        }

        return getBoolean(key, true);
    }

    public boolean isHidAutoPairEnabled() {
        String key = KEY_HID_AUTO_PAIR;
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    public boolean isAutoTestStopWithError() {
        String key = KEY_AUTO_TEST_STOP_WITH_ERROR;
        if (!contains(key)) {
            set(key, true);
            return true;
        }

        return getBoolean(key, true);
    }

    public boolean isDfuSuccessHintEnabled() {
        String key = KEY_DFU_SUCCESS_HINT;
        if (!contains(key)) {
            set(key, false);
            return false;
        }

        return getBoolean(key, false);
    }

    /**
     * Reads the reconnect limit entered in the settings text field; a missing or empty value gives
     * 3 and is stored as "3".
     */
    public int getMaxReconnectTimes() {
        String key = KEY_MAX_RECONNECT_TIMES;
        String defaultValue = String.valueOf(3);
        String svalue = getString(key, null);

        if (TextUtils.isEmpty(svalue)) {
            set(key, defaultValue);
            return 3;
        }

        // Non-numeric text, e.g. "abc", is replaced by "3" in storage so the next read parses
        // cleanly, and 3 is returned.
        try {
            return Integer.parseInt(svalue);
        } catch (Exception e) {
            set(key, defaultValue);
            return 3;
        }
    }

    /**
     * Stored as a string; a missing or empty value is written as "0" and 0 is returned.
     */
    public int getDfuSpeedControlLevel() {
        String key = KEY_DFU_SPEED_CONTROL_LEVEL;
        String defaultValue = String.valueOf(0);
        String svalue = getString(key, null);

        if (TextUtils.isEmpty(svalue)) {
            set(key, defaultValue);
            return 0;
        }

        return Integer.parseInt(svalue);
    }

    /**
     * Defaults to 1 rather than 0, so the first read on a fresh install stores "1".
     */
    public int getDfuBufferCheckLevel() {
        String key = KEY_DFU_BUFFER_CHECK_LEVEL;
        String defaultValue = String.valueOf(1);
        String svalue = getString(key, null);

        if (TextUtils.isEmpty(svalue)) {
            set(key, defaultValue);
            return 1;
        }

        return Integer.parseInt(svalue);
    }
}
