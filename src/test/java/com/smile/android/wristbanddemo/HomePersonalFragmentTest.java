/*
 * Tests the personal settings tab of MainActivity, with units set to inches. It checks that the
 * height shows in inches and that a height picked in inches is stored in centimetres. It checks
 * the About dialog's version line. It then checks that logging off clears the sport data, resets
 * the height and the tourist flag, and opens LoginActivity.
 */
package com.smile.android.wristbanddemo;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.view.CycleWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePersonalFragmentTest {

    @Test
    public void heightPickedInInchesIsStoredInCentimetresAndLogOffClearsTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        SPWristbandConfigInfo.setFirstAppStartFlag(app, false);
        // Unit value 2 makes the tab show heights in inches.
        SPWristbandConfigInfo.setUnitValue(app, 2);
        MainActivity activity = MainScreen.open();
        // The settings entry opens the personal tab, whose rows follow the band's function flags.
        activity.findViewById(R.id.llSettings).performClick();
        MainScreen.idle();
        // rows follow the band's function flags: no menstrual reminder until the band reports one
        assertEquals(View.GONE, activity.findViewById(R.id.rlMenstrual).getVisibility());
        // The stored height of 170 cm shows as 67 in, since 170 / 2.54 is about 66.9.
        assertEquals("67 in", ((TextView) activity.findViewById(R.id.tvHeightValue)).getText().toString());

        activity.findViewById(R.id.rlHeight).performClick();
        MainScreen.idle();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        CycleWheelView wheel = picker.findViewById(R.id.cwvWristSetValue);
        assertEquals("67", wheel.getSelectLabel());
        // Each step of the wheel is one inch, so moving three steps picks 70 in.
        wheel.setSelection(wheel.getSelection() + 3);
        picker.findViewById(R.id.rlWristValueSure).performClick();
        MainScreen.idle();
        // 70 in × 2.54 = 177.8, stored as 178 cm.
        assertEquals(178, SPWristbandConfigInfo.getHeight(app));
        assertEquals("70 in", ((TextView) activity.findViewById(R.id.tvHeightValue)).getText().toString());

        // About shows the app's version from the manifest
        activity.findViewById(R.id.rlAbout).performClick();
        MainScreen.idle();
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().startsWith("Version 1.0\n"));

        // A saved sport record lets the emptiness check below show that logging off deletes it.
        GlobalGreenDAO.getInstance().saveSportData(new SportData(null, 2018, 5, 28, 4, 1, 100, 5, 5, 60, new Date()));
        activity.findViewById(R.id.rlLogOff).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the log-off dialog starts the reset checked below.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertTrue(GlobalGreenDAO.getInstance().loadAllSportData().isEmpty());
        assertFalse(SPWristbandConfigInfo.getTourists(app));
        // Logging off puts the height back to 170 cm.
        assertEquals(170, SPWristbandConfigInfo.getHeight(app));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
