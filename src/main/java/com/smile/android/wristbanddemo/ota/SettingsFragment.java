/*
 * Builds the OTA settings screen from preference XML resources picked by a bit mask passed in as a
 * fragment argument, then keeps the summaries of selected text and list preferences showing their
 * current values. newInstance stores the mask in the arguments bundle. initPreference, called
 * through the base fragment, reads the mask back, always loads the system preferences and adds
 * each optional section whose bit is set. Only then does it attach SummaryListener to keys,
 * because findPreference can only find preferences that have already been loaded.
 */
package com.smile.android.wristbanddemo.ota;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.realsil.sdk.support.base.BasePreferenceFragment;
import com.smile.android.wristbanddemo.R;

public class SettingsFragment extends BasePreferenceFragment {
    public static final String TAG = "SettingsFragment";
    public static final boolean D = true;
    public static final String EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator";

    /**
     * Bit mask of SettingsHelper.PREF_* flags; stays 0 when the fragment has no arguments, so only
     * the system section is shown.
     */
    private int mPreferencesIndicator;

    /**
     * The indicator is an OR of SettingsHelper.PREF_* bits, e.g. PREF_DFU | PREF_ADVANCE (0x03)
     * shows both the update and the advanced sections.
     */
    public static SettingsFragment newInstance(int indicator) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_KEY_PREFERENCES_INDICATOR, indicator);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initPreference() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to PREF_MASK (0), which selects no optional section.
            mPreferencesIndicator = bundle.getInt(EXTRA_KEY_PREFERENCES_INDICATOR, SettingsHelper.PREF_MASK);
        }

        Log.d(TAG, "mPreferencesIndicator=" + mPreferencesIndicator);

        // load setting
        addPreferencesFromResource(R.xml.pref_system);

        // pressure test
        if ((mPreferencesIndicator & SettingsHelper.PREF_PRESSURE_TEST)
                == SettingsHelper.PREF_PRESSURE_TEST) {
            addPreferencesFromResource(R.xml.pref_pressure);
        }

        // Each test masks out one bit, so the sections are independent; with 0x21 the key
        // assistant and update sections are added, but not pressure or advanced.
        if ((mPreferencesIndicator & SettingsHelper.PREF_KEY_ASSISTANT)
                == SettingsHelper.PREF_KEY_ASSISTANT) {
            addPreferencesFromResource(R.xml.pref_key_assistant);
        }

        // updated setting
        if ((mPreferencesIndicator & SettingsHelper.PREF_DFU) == SettingsHelper.PREF_DFU) {
            addPreferencesFromResource(R.xml.pref_dfu);
        }

        // advanced setting
        if ((mPreferencesIndicator & SettingsHelper.PREF_ADVANCE) == SettingsHelper.PREF_ADVANCE) {
            addPreferencesFromResource(R.xml.pref_dfu_advance);
        }

        // EditTextPreference
        new SummaryListener(SettingsHelper.KEY_MAX_RECONNECT_TIMES);

        // keyboard assistance
        new SummaryListener("edittext_key_assist_poweron_time");
        // When a key is not among the loaded preferences, for example because its section was left
        // out, the constructor returns early and nothing is attached; the instances are not stored
        // anywhere, and the preference keeps each one alive as its change listener.
        new SummaryListener("edittext_key_assist_pair_time");
        new SummaryListener("edittext_key_assist_poweroff_time");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A preference value change listener that updates the preference's summary to reflect its new
     * value.
     */
    private class SummaryListener implements Preference.OnPreferenceChangeListener {
        /**
         * Summary text as defined in the XML, kept as a template whose {v} is replaced on each
         * change; it is read once so that later summaries, which no longer contain {v}, are never
         * used as the template.
         */
        private String format = null;

        public SummaryListener(String preferenceKey) {
            // Set up the preference summary
            Preference preference = findPreference(preferenceKey);
            if (preference == null) {
                return;
            }
            format = preference.getSummary().toString();

            // Trigger the listener immediately with the preference's current value
            if (EditTextPreference.class.isInstance(preference)) {
                // Calling the callback once here fills in the summary with the stored value before
                // the user changes anything.
                onPreferenceChange(preference, ((EditTextPreference) preference).getText());
            } else if (ListPreference.class.isInstance(preference)) {
                onPreferenceChange(preference, ((ListPreference) preference).getValue());
            } else {
                // Other preference types get no initial summary, but the listener is still
                // attached below.
                Log.e(TAG, "不支持的Preference类型");
            }

            // Setup the callback for when this preference is changed
            preference.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Example: template "Retry up to {v} times" and new value "5" gives "Retry up to 5
            // times"; a null value is replaced by an empty string. Returning true lets the new
            // value be saved.
            preference.setSummary(format.replace("{v}", null == newValue ? "" : newValue.toString()));
            return true;
        }
    }
}
