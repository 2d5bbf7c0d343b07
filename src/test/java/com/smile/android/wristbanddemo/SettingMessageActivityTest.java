/*
 * Tests the message-reminder settings screen with a SimulatedBand that is connected and logged in
 * before each test and detached after it. One test grants notification access through the secure
 * settings and checks that a reminder switch is saved and sent to the band. The other checks a
 * call reminder that is stored as on while its permissions are missing.
 */
package com.smile.android.wristbanddemo;

import android.content.Context;
import android.provider.Settings;
import android.widget.CheckBox;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.notifybroadcast.NotificationCollectorMonitorService;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingMessageActivityTest {
    private Context context;
    private SimulatedBand band;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        // connectAndLogin must succeed, or the test fails before any screen opens.
        assertTrue(band.connectAndLogin());
    }

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void switchingAnAppOnStoresItAndTellsTheBand() {
        // the user has given the app notification access
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + context.getPackageName() + ".notifybroadcast.NotificationReceive");
        // The secure-setting value names the app's NotificationReceive listener as package name,
        // slash, full class name.
        SettingMessageActivity activity = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        // with access granted the monitor keeps the listener bound
        assertEquals(NotificationCollectorMonitorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ((CheckBox) activity.findViewById(R.id.cbWechatRemind)).setChecked(true);
        // awaitCommand waits for the incoming on/off setting, whose value must be the single
        // WeChat mode byte.
        SimulatedBand.Command mode = band.awaitCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_INCOMING_ON_OFF);
        assertArrayEquals(new byte[]{ApplicationLayer.CALL_NOTIFY_MODE_ENABLE_WECHAT}, mode.value);
        assertTrue(SPWristbandConfigInfo.getNotifyWechatFlag(context));
    }

    @Test
    public void callRemindingLeftOnWithoutItsPermissionsAsksForThemAgain() {
        SPWristbandConfigInfo.setNotifyCallFlag(context, true);
        SettingMessageActivity activity = Robolectric.buildActivity(SettingMessageActivity.class).setup().get();
        CheckBox call = activity.findViewById(R.id.cbCallRemind);
        // The stored flag stays on, but the box opens unchecked, since call reminding lacks its
        // permissions in this test.
        assertFalse(call.isChecked());
        assertTrue(SPWristbandConfigInfo.getNotifyCallFlag(context));

        call.setChecked(true);
        // Checking the box again brings up the permission_of_phone dialog instead.
        assertEquals(activity.getString(R.string.permission_of_phone),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
