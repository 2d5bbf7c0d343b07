/*
 * Shows a welcome layout, then sends the user on to a policy, login or main screen. On the first
 * launch in the process, onCreate builds a runnable that onResume posts with a 3000 ms delay and
 * onPause cancels, so leaving the screen stops the redirect and returning restarts the full wait.
 * The static isFistSplash flag is cleared by every redirect, so later creations in the same
 * process route at once without a delay. The target depends on login state, isAllowLogin, the
 * stored policyAgreeKey flag, and whether the Market_Chanel metadata contains "google".
 */
package com.smile.android.wristbanddemo.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ViewFlipper;

import com.smile.android.wristbanddemo.LoginActivity;
import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.PolicyActivity;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.constant.ConstantParam;
import com.smile.android.wristbanddemo.utility.LoginManagerUtils;
import com.smile.android.wristbanddemo.utility.SPUtils;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class SplashScreenActivity extends Activity {
    /**
     * Static, so it lasts as long as the process and is true again only after the process
     * restarts.
     */
    private static boolean isFistSplash = true;
    private ViewFlipper allFlipper;
    /**
     * Read once, when each instance is constructed.
     */
    private boolean isAllowLogin = ConstantParam.isAppWorkType();
    private final Handler splashHandler = new Handler();
    private Runnable splashRunnable;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                allFlipper.setDisplayedChild(1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());

        setContentView(R.layout.activity_welcome);

        allFlipper = (ViewFlipper) findViewById(R.id.allFlipper);

        // On later launches skip the splash delay and go straight on
        if (!isFistSplash) {
            // A user who is not logged in, when login is allowed, goes to the policy or login
            // screen without the re-login extra.
            if (!LoginManagerUtils.isLogin(this) && isAllowLogin) {
                Intent intent = new Intent();
               if (getMarketChanel().contains("google")) {
                    intent.setClass(SplashScreenActivity.this, PolicyActivity.class);
                } else {
                    intent.setClass(SplashScreenActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                isFistSplash = false;
                finish();
                return;
            } else {
                // Reached when the user is logged in or login is not allowed. MainActivity is
                // replaced only if the policy was never agreed.
                Intent intent = new Intent(this, MainActivity.class);
                // The same policy check as the delayed path below.
                if (!(Boolean) SPUtils.getValue(this, "policyAgreeKey", false)) {
                    intent.setClass(this, getMarketChanel().contains("google") ? PolicyActivity.class : LoginActivity.class);
                }
                Bundle bundle = new Bundle();
                // This extra goes to whichever screen was chosen, including the policy and login
                // screens.
                bundle.putBoolean("EXTRA_NEED_RE_LOGING", true);
                intent.putExtras(bundle);
                startActivity(intent);
                isFistSplash = false;
                finish();
                return;
            }

        }

        // Only created on the first splash. It stays null on the immediate path, which makes
        // onResume and onPause do nothing.
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                if (!LoginManagerUtils.isLogin(SplashScreenActivity.this) && isAllowLogin) {
                    Intent intent = new Intent();
                    if (getMarketChanel().contains("google")) {
                        intent.setClass(SplashScreenActivity.this, PolicyActivity.class);
                    } else {
                        intent.setClass(SplashScreenActivity.this, LoginActivity.class);
                        }
                    startActivity(intent);
                    isFistSplash = false;
                    finish();
                } else {
                    Intent intent = new Intent();
                    // The stored default of false sends users who have never agreed to the policy
                    // or login screen instead of MainActivity.
                    Boolean agreePolicy = (Boolean)SPUtils.getValue(SplashScreenActivity.this, "policyAgreeKey", false);
                    // Policy agreement is checked before MainActivity opens.
                    if (agreePolicy){
                        intent.setClass(SplashScreenActivity.this, MainActivity.class);
                    } else if (getMarketChanel().contains("google")) {
                        intent.setClass(SplashScreenActivity.this, PolicyActivity.class);
                    } else {
                        intent.setClass(SplashScreenActivity.this, LoginActivity.class);
                        }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("EXTRA_NEED_RE_LOGING", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    isFistSplash = false;
                    finish();

                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashRunnable != null) {
            // Each resume posts the runnable again. The matching removal in onPause keeps at most
            // one pending, so a pause at 2 s followed by a resume waits a fresh 3 s.
            splashHandler.postDelayed(splashRunnable, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (splashRunnable != null) {
            splashHandler.removeCallbacks(splashRunnable);
        }
    }

    private String getMarketChanel() {
        String appChannel = "";
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            // Appending to "" turns a missing key into the text "null". If metaData itself is
            // null, the exception is caught and "" is returned, so contains("google") is false and
            // login is chosen.
            appChannel = appChannel + applicationInfo.metaData.get("Market_Chanel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appChannel;
    }
}
