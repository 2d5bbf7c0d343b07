/*
 * Tests the three-screen password recovery by phone number against the Bmob user calls. A number
 * with no account gets a toast and stays on step one. After the account is signed up, step one
 * moves on, and step two takes the last code logged under "SMSSDK". Step three sets a new password
 * and, once its dialog closes, leads to LoginActivity. The login helper then checks that the old
 * password fails and the new one works. waitForStartedActivity polls for screen changes that need
 * more than one pass of the main looper.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordByPhoneTest {
    /**
     * Holds either the "no answer" seed or the BmobException passed to the login callback, which
     * is null on success; Object lets both kinds of value fit in the one slot.
     */
    private final Object[] loginResult = new Object[1];

    /**
     * Tries up to 300 times, running the main looper and then sleeping 10 ms, so it waits about
     * three seconds at most. It returns the first intent that the activity started.
     */
    private static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        fail("no activity started");
        // fail always throws an AssertionError, so this return is never reached; Java needs it
        // only because the method returns a value.
        return null;
    }

    private void login(String password) {
        // Reseeding before each login means a callback that never comes leaves a String. The cast
        // on the exception then fails, and so does assertNull.
        loginResult[0] = "no answer";
        BmobControlManager.getInstance().login("+8613700000000", password, new SaveListener<MyUser>() {
            @Override
            public void done(MyUser user, BmobException e) {
                loginResult[0] = e;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyARegisteredNumberGetsACodeAndTheNewPasswordHolds() throws Exception {
        FindPswStep1Activity step1 = Robolectric.buildActivity(FindPswStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.etUserName)).setText("13700000000");
        step1.findViewById(R.id.tvNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no account for the number yet, the click shows the not-registered toast and starts
        // no activity.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_not_registered_error_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(step1).getNextStartedActivity());

        MyUser user = new MyUser();
        user.setUsername("+8613700000000");
        user.setPassword("secret1");
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Signs the new user out, so the recovery runs with no one logged in.
        BmobUser.logOut();
        step1.findViewById(R.id.tvNext).performClick();
        Intent toStep2 = waitForStartedActivity(step1);

        FindPswStep2Activity step2 = Robolectric.buildActivity(FindPswStep2Activity.class, toStep2).setup().get();
        // The last "SMSSDK" entry holds the latest code, which is the text after its final space.
        String log = ShadowLog.getLogsForTag("SMSSDK").get(ShadowLog.getLogsForTag("SMSSDK").size() - 1).msg;
        ((EditText) step2.findViewById(R.id.etVerify)).setText(log.substring(log.lastIndexOf(' ') + 1));
        step2.findViewById(R.id.tvNext).performClick();
        Intent toStep3 = waitForStartedActivity(step2);

        FindPswStep3Activity step3 = Robolectric.buildActivity(FindPswStep3Activity.class, toStep3).setup().get();
        ((EditText) step3.findViewById(R.id.etPsw)).setText("newpass1");
        ((EditText) step3.findViewById(R.id.etPswRepeat)).setText("newpass1");
        step3.findViewById(R.id.tvNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the confirmation dialog is what leads to LoginActivity, so that intent is
        // read from the application's queue and not from step three's.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        login("secret1");
        // The old password is now refused with error code 101.
        assertEquals(101, ((BmobException) loginResult[0]).getErrorCode());
        login("newpass1");
        assertNull(loginResult[0]);
    }
}
