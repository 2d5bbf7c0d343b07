package com.smile.android.wristbanddemo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.smile.android.wristbanddemo.LoginActivity;
import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.PolicyActivity;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The splash as in a fresh process (the flag is static, so it outlives a test). */
    @After
    public void setFreshProcess() throws Exception {
        Field firstSplash = SplashScreenActivity.class.getDeclaredField("isFistSplash");
        firstSplash.setAccessible(true);
        firstSplash.set(null, true);
    }

    /** Starts the splash as in a fresh process, waits its 3 s and returns the screen it opened. */
    private Intent startAfterSplash() throws Exception {
        setFreshProcess();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private void setGoogleChannel() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("Market_Chanel", "google-play");
    }

    @Test
    public void routesByLoginAndPolicyAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // not logged in: the login screen
        assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());

        // logged in, policy not agreed yet: the login screen again
        SPWristbandConfigInfo.setUserId(app, "user1");
        assertEquals(LoginActivity.class.getName(), startAfterSplash().getComponent().getClassName());
        // and so on a later start in the same process, which skips the delay
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // logged in and agreed: home, which checks the session
        SPUtils.putValue(app, "policyAgreeKey", true);
        Intent home = startAfterSplash();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_NEED_RE_LOGING, false));
    }

    @Test
    public void googleChannelAsksForThePolicyFirst() throws Exception {
        setGoogleChannel();
        assertEquals(PolicyActivity.class.getName(), startAfterSplash().getComponent().getClassName());

        // agreeing, on the first screen of the app, goes on to the login screen
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        policy.findViewById(R.id.btnPolicyAgree).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, SPUtils.getValue(policy, "policyAgreeKey", false));

        SPWristbandConfigInfo.setUserId(RuntimeEnvironment.getApplication(), "user1");
        assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
    }
}
