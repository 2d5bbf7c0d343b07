/*
 * Exercises MainActivity opened through MainScreen: switching the bottom tabs, a low-battery
 * notification from a SimulatedBand, the first-start guide overlays, and the dialog shown for the
 * back key. Three of the four tests clear the first-start flag before opening, so no guide covers
 * the screen; the guide test leaves it as it is.
 */
package com.smile.android.wristbanddemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smile.android.wristbanddemo.keepalive.LiveService;
import com.smile.android.wristbanddemo.keepalive.LiveService2;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.sport.WristbandHomeFragmentSport;
import com.smile.android.wristbanddemo.utility.FunctionModuleManager;
import com.smile.android.wristbanddemo.utility.HighLightView;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabOpensItsPage() {
        SPWristbandConfigInfo.setFirstAppStartFlag(RuntimeEnvironment.getApplication(), false);
        FunctionModuleManager.setExerciseModule(RuntimeEnvironment.getApplication(), FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS);
        MainActivity activity = MainScreen.open();
        FragmentManager fragments = activity.getSupportFragmentManager();

        // home: the sport, sleep and heart-rate cards (the band reports no blood pressure)
        ViewPager cards = activity.findViewById(R.id.vpNoExercise);
        assertEquals(3, cards.getAdapter().getCount());
        // Card 0 of the pager must be the sport card.
        assertTrue(((MyFragmentPagerAdapter) cards.getAdapter()).getItem(0) instanceof WristbandHomeFragmentSport);

        // Tabs and pages are matched by index, and each fragment is found by its simple class
        // name, used as its tag.
        int[] tabs = {R.id.llExercise, R.id.llFriends, R.id.llContacts, R.id.llSettings, R.id.llChat};
        Class<?>[] pages = {HomeExerciseFragment.class, HomeReportFragment.class, HomeDeviceFragment.class,
                HomePersonalFragment.class, HomeFirstPageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            MainScreen.idle();
            for (Class<?> page : pages) {
                Fragment fragment = fragments.findFragmentByTag(page.getSimpleName());
                // Only the fragment whose index matches the clicked tab may be visible; a missing
                // fragment counts as not visible, and the page name is the failure message.
                assertEquals(page.getSimpleName(), page == pages[i], fragment != null && fragment.isVisible());
            }
            // The clicked tab's tv_menu label must be marked selected.
            assertTrue(activity.findViewById(tabs[i]).findViewById(R.id.tv_menu).isSelected());
        }
    }

    @Test
    public void aBandUnderTwentyPercentPostsOneLowBatteryNotificationThatOpensTheMainScreen() {
        SPWristbandConfigInfo.setFirstAppStartFlag(RuntimeEnvironment.getApplication(), false);
        SimulatedBand band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        // 15 percent is under the 20 percent threshold that the test name gives.
        band.setBattery(15);
        try {
            MainScreen.open();
            assertTrue(band.connectAndLogin());
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // waitUntil polls the condition for up to 5000 ms; the notification is expected after
            // login alone, without a further battery read.
            assertTrue(SimulatedBand.waitUntil(() -> shadowOf(notifications).size() == 1, 5000));
            // the band reports again within 30 minutes: no second notification
            WristbandManager.getInstance().readBatteryLevel();
            assertFalse(SimulatedBand.waitUntil(() -> shadowOf(notifications).size() > 1, 1000));
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.low_battery_remind),
                    shadowOf(notification).getContentText().toString());
            // Tapping the notification opens MainActivity, which is read from the intent saved in
            // its PendingIntent.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            // This runs even when an assertion fails, so the manager's connection is closed and
            // the simulated band is detached before the next test.
            WristbandManager.getInstance().close();
            band.detach();
        }
    }

    @Test
    public void firstStartGuidesLeadFromTheStepCardToTheDeviceTab() {
        // The first-start flag is not cleared here, so the guide overlays are shown.
        MainActivity activity = MainScreen.open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        // the step card's guide is up; a tap hands over to the guide on the device tab
        View guide = decor.getChildAt(decor.getChildCount() - 1);
        // The newest child of the decor view is the overlay; startsWith also matches classes
        // nested in HighLightView, whose names begin with its name plus '$'.
        assertTrue(guide.getClass().getName().startsWith(HighLightView.class.getName()));
        guide.performClick();
        View deviceGuide = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(deviceGuide.getClass().getName().startsWith(HighLightView.class.getName()));
        // The tap must put up a new overlay rather than leave the old one on top.
        assertFalse(deviceGuide == guide);

        deviceGuide.performClick();
        MainScreen.idle();
        // The last overlay's tap switches to the device tab.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("HomeDeviceFragment").isVisible());
    }

    @Test
    public void backKeyOffersBackgroundOrExit() {
        SPWristbandConfigInfo.setFirstAppStartFlag(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = MainScreen.open();
        // The loop body is empty: each call removes one started intent, so the queue is emptied
        // before the back-key intent is checked.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens opened at start (permission requests)
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The neutral button sends the app to the background: a HOME-category intent is started
        // and the activity is not finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainScreen.idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button exits: the activity finishes and both keep-alive services are
        // stopped, LiveService first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertTrue(activity.isFinishing());
        assertEquals(LiveService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(LiveService2.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
