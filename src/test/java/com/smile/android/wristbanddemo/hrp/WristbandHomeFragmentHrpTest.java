/*
 * Drives the home screen against a simulated band. The band is given fixed heart-rate and
 * blood-pressure values, and the app connects and logs in. The test then taps each card's start
 * button and waits until the reading shows both as the current value and as one row in that card's
 * list. SimulatedBand.waitUntil polls a condition up to a timeout in milliseconds, so each check
 * is a bounded wait rather than an immediate read. tearDown closes the shared WristbandManager and
 * then detaches the band.
 */
package com.smile.android.wristbanddemo.hrp;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.smile.android.wristbanddemo.MainActivity;
import com.smile.android.wristbanddemo.MainScreen;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.constants.Constants;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WristbandHomeFragmentHrpTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void readingsMeasuredByTheBandLandInTheLists() {
        Application app = RuntimeEnvironment.getApplication();
        // These preferences are written before MainScreen.open, so the activity reads them when it
        // starts.
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        SPWristbandConfigInfo.setUserId(app, "user-42");
        // readings of earlier tests in this process are not this session's
        Constants.nowHrpData.clear();
        Constants.nowBpData.clear();
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        band.setHrpValue(76);
        // The first argument is the lower value: the screen later shows 78 and 121 as "121/78".
        band.setBpValue(78, 121);
        final MainActivity activity = MainScreen.open();
        assertTrue(band.connectAndLogin());
        // the band reports blood pressure, so its card joins the home pages
        final ViewPager cards = activity.findViewById(R.id.vpNoExercise);
        assertTrue(SimulatedBand.waitUntil(() -> cards.getAdapter().getCount() == 4, 5000));

        // Index 2 holds the heart-rate card and index 3 the blood-pressure card; idling the main
        // looper lets the page change settle before its button is clicked.
        cards.setCurrentItem(2);
        MainScreen.idle();
        activity.findViewById(R.id.tvStartSample).performClick();
        // A non-null command shows that the tap made the app send the single heart-rate request to
        // the band.
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HRP_SINGLE_REQ));
        final ListView hrpList = activity.findViewById(R.id.lvWristHrpDataList);
        assertTrue(SimulatedBand.waitUntil(() -> hrpList.getAdapter().getCount() == 1
                && "76".equals(((TextView) activity.findViewById(R.id.tvHomeCurrentHrp)).getText().toString()), 10000));

        cards.setCurrentItem(3);
        MainScreen.idle();
        activity.findViewById(R.id.tvStartSampleBp).performClick();
        final ListView bpList = activity.findViewById(R.id.lvWristBpDataList);
        assertTrue(SimulatedBand.waitUntil(() -> bpList.getAdapter().getCount() == 1
                && "121/78".equals(((TextView) activity.findViewById(R.id.tvHomeCurrentBp)).getText().toString()), 10000));
    }
}
