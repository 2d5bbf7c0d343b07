/*
 * Shows the second email registration screen, which only sets its layout.
 */
package com.smile.android.wristbanddemo;

import android.os.Bundle;

import com.smile.android.wristbanddemo.view.SwipeBackActivity;

public class EmailRegisterStep2Activity extends SwipeBackActivity{

    /**
     * Returns false whatever canBeDragged is.
     */
    @Override
    protected boolean onInterceptTouchEvent(boolean canBeDragged) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_email_register_step_2);
    }
}
