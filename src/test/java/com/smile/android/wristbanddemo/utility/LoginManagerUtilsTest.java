/*
 * Checks that logging off clears the user id and the stored sport data but leaves both first-run
 * flags as they were set.
 */
package com.smile.android.wristbanddemo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.smile.android.wristbanddemo.greendao.bean.SportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerUtilsTest {

    @Test
    public void logOffForgetsTheUserAndDataButKeepsTheFirstRunFlags() {
        Application app = RuntimeEnvironment.getApplication();
        SPWristbandConfigInfo.setUserId(app, "user1");
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setFirstSplashStartFlag(app, false);
        // A sport row that the log-off has to delete.
        GlobalGreenDAO.getInstance().saveSportData(new SportData(null, 2026, 12, 17, 4, 1, 300, 15, 12, 210, new Date()));
        assertTrue(LoginManagerUtils.isLogin(app));

        LoginManagerUtils.doLoginOffPregress(app);

        assertFalse(LoginManagerUtils.isLogin(app));
        // Both flags stay false rather than going back to their first-run default.
        assertFalse(SPWristbandConfigInfo.getFirstAppStartFlag(app));
        assertFalse(SPWristbandConfigInfo.getFirstSplashStartFlag(app));
        assertEquals(0, GlobalGreenDAO.getInstance().loadAllSportData().size());
    }
}
