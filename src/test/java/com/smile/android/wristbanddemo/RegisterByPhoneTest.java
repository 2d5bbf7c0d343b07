/*
 * Walks phone registration through its three activities. Step 1 takes the number and starts step 2
 * once the SMS service answers. Step 2 must refuse a wrong code and accept the one that was sent.
 * Step 3 takes the password, creates the Bmob account and opens MainActivity. Each next activity
 * is built from the intent the previous one started, and the sent code is read from the SMSSDK
 * log.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;

import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneTest {

    /** Runs the main looper until the activity starts another (the SMS service answers on its own thread). */
    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // 300 rounds of 10 ms give the other thread about three seconds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        fail("no activity started");
        // Never reached, since fail throws; the compiler still needs a return.
        return null;
    }

    private static String sentCode() {
        // Takes the newest SMSSDK log entry and returns the text after its last space; with no
        // such entry, get(-1) throws.
        String log = ShadowLog.getLogsForTag("SMSSDK").get(ShadowLog.getLogsForTag("SMSSDK").size() - 1).msg;
        return log.substring(log.lastIndexOf(' ') + 1);
    }

    @Test
    public void smsCodeIsCheckedBeforeTheAccountIsMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.etUserName)).setText("13900000000");
        step1.findViewById(R.id.tvNext).performClick();
        Intent toStep2 = waitForStartedActivity(step1);
        assertEquals(RegisterStep2Activity.class.getName(), toStep2.getComponent().getClassName());

        RegisterStep2Activity step2 = Robolectric.buildActivity(RegisterStep2Activity.class, toStep2).setup().get();
        // The wrong code is chosen to differ from the sent one: "1111" if the sent code is "0000",
        // otherwise "0000".
        String code = sentCode();
        ((EditText) step2.findViewById(R.id.etVerify)).setText(code.equals("0000") ? "1111" : "0000");
        step2.findViewById(R.id.tvNext).performClick();
        // Polls like waitForStartedActivity, since the code check answers on another thread.
        for (int i = 0; i < 300 && !"Wrong verification code".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step2).getNextStartedActivity());

        ((EditText) step2.findViewById(R.id.etVerify)).setText(code);
        // The same step-2 screen, now given the code that was sent.
        step2.findViewById(R.id.tvNext).performClick();
        Intent toStep3 = waitForStartedActivity(step2);
        assertEquals(RegisterStep3Activity.class.getName(), toStep3.getComponent().getClassName());

        RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class, toStep3).setup().get();
        ((EditText) step3.findViewById(R.id.etPsw)).setText("secret1");
        ((EditText) step3.findViewById(R.id.etPswRepeat)).setText("secret1");
        step3.findViewById(R.id.tvNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity is started through the application, so it is looked up on the application's
        // shadow, not on step 3.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        assertNotNull(user);
        // The saved user name and phone number get the +86 prefix that the form did not include.
        assertEquals("+8613900000000", user.getUsername());
        assertEquals("+8613900000000", user.getMobilePhoneNumber());
        assertEquals(user.getObjectId(), SPWristbandConfigInfo.getUserId(app));
    }
}
