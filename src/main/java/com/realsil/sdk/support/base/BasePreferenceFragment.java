package com.realsil.sdk.support.base;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Preference screen whose subclass loads its preferences in initPreference() when created.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreference();
    }

    public abstract void initPreference();
}
