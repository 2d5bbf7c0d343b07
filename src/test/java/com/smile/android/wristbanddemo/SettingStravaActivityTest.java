package com.smile.android.wristbanddemo;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.standin.StravaServer;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPUtils;
import com.smile.android.wristbanddemo.utility.StravaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingStravaActivityTest {
    private StravaServer server;

    @Before
    public void setUp() throws Exception {
        server = new StravaServer().start();
        // The server address reaches the code through the strava.url system property, which must
        // be set before the manager is next created.
        System.setProperty("strava.url", server.url());
        // the singleton keeps the address it was made with
        Field instance = StravaManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance build a new manager that
        // reads the property just set.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("strava.url");
    }

    /**
     * Polls up to 100 times, running queued main-looper work and then sleeping 50 ms each time, so
     * about five seconds of real time. The final assert fails the test if the condition never
     * became true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static String token() {
        // Reads the stored access token, with "" when none is saved.
        return (String) SPUtils.getValue(DemoApplication.getInstance(), "KEY_ACCESS_TOKEN", "");
    }

    @Test
    public void bindWithTheRedirectCodeUploadTracksAndUnbind() throws Exception {
        // One exercise record with a single track point is the only data there is to upload.
        long exerciseId = GlobalGreenDAO.getInstance().saveStartExerciseStatisticData(new ExerciseStatisticData(null, "user", 1, 2,
                1, 1530006400L, 1530006500L, 100, 0, 300, 20, 3.0, 4.0, 0, 0, 0, 0, new Date()));
        GlobalGreenDAO.getInstance().saveExercisePointData(new ExercisePointData(null, exerciseId, 1530006428L,
                113.909177, 22.578749, 12, 5, 1, new Date()));

        ActivityController<SettingStravaActivity> controller = Robolectric.buildActivity(SettingStravaActivity.class).setup();
        final SettingStravaActivity activity = controller.get();
        final Button button = activity.findViewById(R.id.strava_btn);
        assertEquals(activity.getString(R.string.strava_bind_account), button.getText().toString());

        // not bound: the button opens Strava's authorization page, which sends the user back with a code
        button.performClick();
        // The bind click starts an activity whose data URL is the authorization page, and
        // redirects are switched off so its Location header can be read rather than followed.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(activity).getNextStartedActivity().getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // Resolving the redirect through the package manager checks that the manifest routes the
        // callback URI back to this activity.
        assertEquals(SettingStravaActivity.class.getName(),
                activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        controller.newIntent(redirect);
        // After the code is exchanged, the button's label becomes the sync action and the unbind
        // control becomes visible.
        waitFor(() -> activity.getString(R.string.strava_sync_tracks).equals(button.getText().toString()));
        assertTrue(server.isValidToken(token()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvRight).getVisibility());

        // a used code is refused and the bound state stays
        controller.newIntent(redirect);
        waitFor(() -> activity.getString(R.string.strava_bind_account).equals(button.getText().toString()));
        assertTrue(server.isValidToken(token()));

        // an expired token is renewed before the upload
        String expired = token();
        // An expiry of 0 makes the stored token count as expired, so the next sync must renew it
        // first.
        SPUtils.putValue(DemoApplication.getInstance(), "KEY_EXPIRES_AT", 0);
        button.performClick();
        waitFor(() -> server.uploads().size() == 1);
        // The point was built with 113.909177 before 22.578749, and the upload must carry them as
        // lon and lat respectively.
        assertTrue(server.uploads().get(0).contains("lat=\"22.578749\" lon=\"113.909177\""));
        // Renewal must leave the old token rejected by the server and a new valid token stored.
        assertFalse(server.isValidToken(expired));
        assertTrue(server.isValidToken(token()));
        // a second sync sends nothing new
        waitFor(() -> activity.getString(R.string.strava_sync_finish).equals(ShadowToast.getTextOfLatestToast()));
        // The toasts are cleared, so the one toast counted next comes from the second sync alone.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(1, server.uploads().size());

        String oldToken = token();
        activity.findViewById(R.id.tvRight).performClick();
        waitFor(() -> activity.findViewById(R.id.tvRight).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.strava_bind_account), button.getText().toString());
        assertFalse(server.isValidToken(oldToken));
        // After unbinding, the stored token reads back as the default "".
        assertEquals("", token());
    }
}
