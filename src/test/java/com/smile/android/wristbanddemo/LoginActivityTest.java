/*
 * Drives LoginActivity under Robolectric against the Bmob cloud. A helper signs up an account,
 * stores one day of step data for it through a cloud endpoint and logs out; the tests then log in
 * by phone number and as a tourist. Each asynchronous Bmob call is followed by draining the main
 * looper, so its callback has run before the next step reads the current user or the stored
 * records. Login results are checked through the started intent, toasts, SPWristbandConfigInfo and
 * GlobalGreenDAO.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.SaveListener;

import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void grantPhoneState() {
        // asked for in onResume; granted, so no permission screen comes up
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** An account in the cloud, with yesterday's steps (offset 8: 120 steps) stored under it. */
    private void createAccountWithCloudRecords(String userName, String password) throws Exception {
        MyUser user = new MyUser();
        user.setUsername(userName);
        user.setPassword(password);
        // The listener does nothing; the sign-up result is read through BmobUser.getCurrentUser
        // after the looper has been drained.
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The object id of the new account is the uid that every cloud record below is filed
        // under.
        String uid = BmobUser.getCurrentUser(MyUser.class).getObjectId();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The date is packed as year*10000 + month*100 + day, so the 7th of March in year Y
        // becomes Y*10000 + 307; Calendar.MONTH counts from 0, hence the +1.
        int date = yesterday.get(Calendar.YEAR) * 10000 + (yesterday.get(Calendar.MONTH) + 1) * 100 + yesterday.get(Calendar.DATE);
        JSONObject steps = new JSONObject().put("uid", uid).put("date", date).put("offset", 8)
                .put("steps", 120).put("distance", 90).put("calory", 5);
        // One day entry wraps a data array of step entries, and the request body holds a list of
        // such days under "list".
        JSONObject day = new JSONObject().put("uid", uid).put("date", date).put("data", new JSONArray().put(steps));
        new AsyncCustomEndpoints().callEndpoint("updateMultiSportDataV2", new JSONObject().put("list", new JSONArray().put(day)),
                new CloudCodeListener() {
                    @Override
                    public void done(Object result, BmobException e) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out leaves no current user, so the test's login starts signed out and the later
        // object-id check compares against the user it logs in.
        BmobUser.logOut();
    }

    @Test
    public void phoneLoginChecksThePasswordThenRestoresTheCloudRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account name carries the +86 prefix while the login form gets the bare number; the
        // login is expected to add the area code shown in tvAreaCode, which starts as +86.
        createAccountWithCloudRecords("+8613800000000", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnTelephoneLogin).performClick();
        ((EditText) login.findViewById(R.id.etLoginUserName)).setText("13800000000");

        ((EditText) login.findViewById(R.id.etLoginPsw)).setText("wrong11");
        // A wrong password must give the incorrect-username-or-password toast, start no activity
        // and leave no user id stored.
        login.findViewById(R.id.tvLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_error_info_incorrect_username_or_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(SPWristbandConfigInfo.getUserId(app));

        ((EditText) login.findViewById(R.id.etLoginPsw)).setText("secret1");
        login.findViewById(R.id.tvLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the right password, login starts MainActivity, saves the Bmob object id as the user
        // id and pulls the cloud step record into the local database.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BmobUser.getCurrentUser(MyUser.class).getObjectId(), SPWristbandConfigInfo.getUserId(app));
        List<SportData> restored = GlobalGreenDAO.getInstance().loadAllSportData();
        // Only the single step entry stored by the helper comes back, with its offset 8 and its
        // 120 steps intact.
        assertEquals(1, restored.size());
        assertEquals(8, restored.get(0).getOffset());
        assertEquals(120, restored.get(0).getStepCount());
    }

    @Test
    public void areaCodePickedSetsTheNumberPrefixAndGuestGoesHome() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnTelephoneLogin).performClick();
        assertEquals("+86", ((TextView) login.findViewById(R.id.tvAreaCode)).getText().toString());
        login.findViewById(R.id.tvAreaName).performClick();
        // Tapping the area name starts AreaCodeActivity; the captured intent is reused below to
        // build that screen and to route its reply.
        Intent pick = shadowOf(login).getNextStartedActivity();
        assertEquals(AreaCodeActivity.class.getName(), pick.getComponent().getClassName());

        AreaCodeActivity areaCode = Robolectric.buildActivity(AreaCodeActivity.class, pick).setup().get();
        ListView list = (ListView) areaCode.findViewById(R.id.lvAreaCode);
        // Row 0 of the list is expected to be Australia, +61.
        list.performItemClick(null, 0, 0);
        Intent picked = shadowOf(areaCode).getResultIntent();
        // receiveResult hands the picked result to LoginActivity as if AreaCodeActivity had
        // finished, using the same request intent.
        shadowOf(login).receiveResult(pick, shadowOf(areaCode).getResultCode(), picked);
        assertEquals("+61", ((TextView) login.findViewById(R.id.tvAreaCode)).getText().toString());
        assertEquals("Australia", ((TextView) login.findViewById(R.id.tvAreaName)).getText().toString());

        // In tourist mode the stored phone-state id becomes the user id, as the last assertion
        // checks.
        SPWristbandConfigInfo.setPhoneState(app, "356938035643809");
        login.findViewById(R.id.btnTouristsLogin).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, SPWristbandConfigInfo.getTourists(app));
        assertEquals("356938035643809", SPWristbandConfigInfo.getUserId(app));
    }
}
