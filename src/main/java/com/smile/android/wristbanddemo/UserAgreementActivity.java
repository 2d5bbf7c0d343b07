/*
 * Shows the activity_user_agreement layout and adds no behaviour of its own.
 */
package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户服务协议: shows the user agreement.
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
    }
}
