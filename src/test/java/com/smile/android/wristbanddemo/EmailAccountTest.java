/*
 * Tests signing up and resetting a password by email, using Robolectric activities and the Bmob
 * user calls. The first test fills in the registration form and clicks complete. It then runs the
 * main looper's queued tasks and checks that MainActivity opened, that a user is signed in and
 * that its id was stored locally. The second test registers a user directly and asks for a reset
 * from the recovery screen. It reads the new password from the "BmobMail" log and checks that a
 * login with it succeeds.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.smile.android.wristbanddemo.bmob.BmobControlManager;
import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    @Test
    public void registerByEmailMakesTheAccountThenGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        EmailRegisterStep1Activity register = Robolectric.buildActivity(EmailRegisterStep1Activity.class).setup().get();
        ((EditText) register.findViewById(R.id.etEmail)).setText("runner@example.com");
        ((EditText) register.findViewById(R.id.etEmailPsw)).setText("secret1");
        ((EditText) register.findViewById(R.id.etEmailPswRepeat)).setText("secret1");
        register.findViewById(R.id.tvEmailComplete).performClick();
        // The click alone starts nothing; the move to MainActivity comes only from tasks that the
        // idle call below runs on the main looper.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the null check on the next line
        // proves MainActivity was the only screen started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        MyUser user = BmobUser.getCurrentUser(MyUser.class);
        assertEquals("runner@example.com", user.getEmail());
        // The user id kept in SPWristbandConfigInfo must be the object id of the user who just
        // signed up.
        assertEquals(user.getObjectId(), SPWristbandConfigInfo.getUserId(app));
    }

    @Test
    public void resetByEmailMailsANewPassword() {
        MyUser user = new MyUser();
        user.setUsername("walker@example.com");
        user.setEmail("walker@example.com");
        user.setPassword("secret1");
        // The sign-up result is ignored; the idle call below delivers it so that the account
        // exists before the reset is asked for.
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        EmailFindPswStep1Activity reset = Robolectric.buildActivity(EmailFindPswStep1Activity.class).setup().get();
        ((EditText) reset.findViewById(R.id.etEmailAddress)).setText("walker@example.com");
        reset.findViewById(R.id.tvEmailFindPswNext).performClick();
        // idleFor moves the looper clock forward by four seconds, so tasks posted with a delay of
        // up to that long run before the next screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PolicyActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // The new password is the text after the last space in the first "BmobMail" message: for a
        // message ending "password abc123", lastIndexOf finds the space before abc123 and
        // substring returns "abc123".
        String mail = ShadowLog.getLogsForTag("BmobMail").get(0).msg;
        // A one-element array lets the anonymous callback write the result; it starts as a
        // non-null exception, so the assertNull fails if done is never called.
        final BmobException[] result = {new BmobException("no answer")};
        BmobControlManager.getInstance().login("walker@example.com", mail.substring(mail.lastIndexOf(' ') + 1), new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
                result[0] = e;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result[0]);
    }
}
