/*
 * Hosts a settings fragment selected by an integer indicator. newInstance() starts the activity
 * with the indicator as an extra, and onCreate reads it back and puts
 * SettingsFragment.newInstance(indicator) into the content container.
 */
package com.smile.android.wristbanddemo.ota;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.realsil.sdk.support.base.BaseActivity;
import com.smile.android.wristbanddemo.R;

public class SettingsActivity extends BaseActivity {

    /**
     * This stays 0 when the launching intent carries no indicator.
     */
    private int mPreferencesIndicator;

    public static void newInstance(Context context, int indicator) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("preferencesIndicator", indicator);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The feature has to be requested before super.onCreate and setContentView, because window
        // features cannot be requested once content exists.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Intent intent = getIntent();
        if (intent != null) {
            mPreferencesIndicator = intent.getIntExtra("preferencesIndicator", 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.title_settings);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // replace() swaps out any fragment already in the container, and the tag lets the fragment
        // be found again by name.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_content, SettingsFragment.newInstance(mPreferencesIndicator),
                        "SettingsFragment").commit();
    }
}
