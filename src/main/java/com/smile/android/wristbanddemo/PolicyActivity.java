package com.smile.android.wristbanddemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPUtils;

/**
 * 隐私政策: the privacy policy. Agreeing stores "policyAgreeKey"; as the first screen of the app
 * (from the splash) it then goes on to the login screen, or home for a logged-in user, otherwise it
 * returns to the screen that opened it. Disagreeing closes it.
 */
public class PolicyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        findViewById(R.id.btnPolicyAgree).setOnClickListener(this);
        findViewById(R.id.btnPolicyDisagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPolicyAgree:
                SPUtils.putValue(this, "policyAgreeKey", true);
                if (isTaskRoot()) {
                    Intent intent;
                    if (LoginManagerUtils.isLogin(this)) {
                        intent = new Intent(this, MainActivity.class);
                        intent.putExtra(MainActivity.EXTRA_NEED_RE_LOGING, true);
                    } else {
                        intent = new Intent(this, LoginActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btnPolicyDisagree:
                finish();
                break;
            default:
                break;
        }
    }
}
