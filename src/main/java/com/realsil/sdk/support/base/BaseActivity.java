package com.realsil.sdk.support.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the support screens: an AppCompat activity, so they can set a toolbar as action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
