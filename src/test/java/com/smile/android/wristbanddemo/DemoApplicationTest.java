/*
 * Checks the upload that follows the sync-done broadcast. The test signs a user up with the Bmob
 * SDK, stores one sport record and one heart-rate record dated today through GlobalGreenDAO, and
 * sends ACTION_SYNC_DATA_OK. It then queries that month's table for the signed-up user's row. The
 * row must be keyed by today's date and carry the stored steps and heart rate.
 */
package com.smile.android.wristbanddemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import com.smile.android.wristbanddemo.bmob.bean.MyUser;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {

    @Test
    public void bandSyncUploadsTheHealthDataToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyUser user = new MyUser();
        user.setUsername("someone@example.com");
        user.setPassword("secret1");
        // The sign-up result is ignored; the idle below relies on the sign-up finishing so that a
        // current user exists before the upload.
        user.signUp(new SaveListener<MyUser>() {
            @Override
            public void done(MyUser myUser, BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the + 1.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DATE);
        GlobalGreenDAO.getInstance().saveSportData(new SportData(null, year, month, day, 4, 1, 300, 15, 12, 210, new Date()));
        // The record time is passed in seconds, so the millisecond clock is divided by 1000.
        GlobalGreenDAO.getInstance().saveHrpData(new HrpData(null, year, month, day, 600, 72, now.getTimeInMillis() / 1000, new Date()));

        app.sendBroadcast(new Intent("ACTION_SYNC_DATA_OK"));
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the anonymous listener hand its result out, since captured
        // locals must be effectively final.
        final JSONArray[] rows = new JSONArray[1];
        // year * 100 + month appends the month as two digits, so each month of a year gets its own
        // table name.
        BmobQuery<JSONArray> query = new BmobQuery<>("Data" + (year * 100 + month));
        query.addWhereEqualTo("uid", BmobUser.getCurrentUser(MyUser.class).getObjectId());
        query.findObjectsByTable(new QueryListener<JSONArray>() {
            @Override
            public void done(JSONArray result, BmobException e) {
                rows[0] = result;
            }
        });
        // Idling again lets the query callback fill rows before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows[0].length());
        JSONObject today = rows[0].getJSONObject(0);
        // The date is stored as one number, year times 10000 plus month times 100 plus day.
        assertEquals(year * 10000 + month * 100 + day, today.getInt("date"));
        assertEquals(300, today.getJSONArray("Sport").getJSONObject(0).getInt("steps"));
        assertEquals(72, today.getJSONArray("HeartRate").getJSONObject(0).getInt("value"));
    }
}
