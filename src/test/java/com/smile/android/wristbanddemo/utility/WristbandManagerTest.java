/*
 * Drives the WristbandManager singleton against a SimulatedBand. setUp prepares the simulated app,
 * stores a user id and attaches the band. Each test connects through band.connectAndLogin and then
 * checks the commands the band received, the rows stored through GlobalGreenDAO, or the
 * broadcasts. The tests cover bonding and login, a data sync with its adjust row, and commands
 * that fail once the band is gone. tearDown closes the manager before detaching the band.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.greendao.bean.BpData;
import com.smile.android.wristbanddemo.greendao.bean.HrpData;
import com.smile.android.wristbanddemo.greendao.bean.SleepData;
import com.smile.android.wristbanddemo.greendao.bean.SportData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WristbandManagerTest {
    private Context context;
    private SimulatedBand band;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        // The id is stored before connecting because the bond request carries it.
        SPWristbandConfigInfo.setUserId(context, "user-42");
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
    }

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void connectBondsFirstThenLogsIn() {
        assertTrue(band.connectAndLogin());
        // The first connect stores the address as the bonded device.
        assertEquals(SimulatedBand.ADDRESS, SPWristbandConfigInfo.getBondedDevice(context));
        SimulatedBand.Command bond = band.awaitCommand(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_BOND_REQ);
        assertEquals(32, bond.value.length);
        // The 32-byte bond value starts with the 7 bytes of the user id.
        assertEquals("user-42", new String(bond.value, 0, 7));
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_TIMER));
        // the phone's language (English here) goes with the log-in settings
        assertArrayEquals(new byte[]{1}, band.awaitCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_LANGUAGE).value);
        // the band's module list reached FunctionModuleAnalysis
        assertTrue(SimulatedBand.waitUntil(() -> FunctionModuleManager.getBpModule(context)
                == FunctionModuleManager.DEFAULT_MODULE_OR_FUNCTION_HAS, 5000));
        // The manager picks up the battery level of 80 that the band reports.
        assertTrue(SimulatedBand.waitUntil(() -> WristbandManager.getInstance().getBatteryLevel() == 80, 5000));

        // a stored band logs in without bonding again; a refused login leaves it not ready
        WristbandManager.getInstance().close();
        assertFalse(WristbandManager.getInstance().isConnect());
        // Clearing the list lets findCommand see only the second session's commands.
        band.getReceivedCommands().clear();
        assertTrue(band.connectAndLogin());
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_BOND_REG, ApplicationLayer.KEY_LOGIN_REQ));
        assertNull(findCommand(ApplicationLayer.KEY_BOND_REQ));

        WristbandManager.getInstance().close();
        band.setLoginResult(ApplicationLayer.LOGIN_RSP_ERROR);
        // With LOGIN_RSP_ERROR from the band, connectAndLogin fails and the manager never becomes
        // ready.
        assertFalse(band.connectAndLogin());
        assertFalse(WristbandManager.getInstance().isReady());
    }

    @Test
    public void syncStoresTheBandRecords() {
        assertTrue(band.connectAndLogin());
        band.addSportRecord(2024, 3, 15, 37, 1, 520, 9, 21000, 380);
        band.addSleepRecord(2024, 3, 15, 65, ApplicationLayer.SLEEP_MODE_START_DEEP_SLEEP);
        band.addHrpRecord(2024, 3, 15, 600, 71);
        band.addBpRecord(2024, 3, 15, 610, 75, 121);
        // The band's day totals are 600 steps, 400 distance and 21000 calories, against the single
        // record's 520, 380 and 21000.
        band.setTodaySum(2024, 3, 15, 600, 400, 21000);
        // A one-element array, so that the anonymous receiver can set it.
        final boolean[] syncOk = new boolean[1];
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                syncOk[0] = true;
            }
        }, new IntentFilter("ACTION_SYNC_DATA_OK"));

        // Starts a sync; ACTION_SYNC_DATA_OK is broadcast when it finishes.
        WristbandManager.getInstance().sendSyncDataBroadcast();
        assertTrue(SimulatedBand.waitUntil(() -> syncOk[0], 10000));

        // This query leaves the adjust row out, so only the band's record remains.
        List<SportData> sports = GlobalGreenDAO.getInstance().loadSportDataByDateNotWithCalibration(2024, 3, 15);
        assertEquals(1, sports.size());
        SportData sport = sports.get(0);
        assertEquals(37, sport.getOffset());
        assertEquals(520, sport.getStepCount());
        assertEquals(9, sport.getActiveTime());
        assertEquals(21000, sport.getCalory());
        assertEquals(380, sport.getDistance());
        // the band's total is 80 steps and 20 m more: an adjust row makes up the difference
        SportData adjust = null;
        // Picks the 2024 row with mode -1, the adjust row.
        for (SportData data : GlobalGreenDAO.getInstance().loadAllSportData()) {
            if (data.getYear() == 2024 && data.getMode() == -1) {
                adjust = data;
            }
        }
        assertEquals(-1, adjust.getActiveTime());
        // 600 - 520 = 80 steps and 400 - 380 = 20 distance; the calories already match, giving 0.
        assertEquals(80, adjust.getStepCount());
        assertEquals(20, adjust.getDistance());
        assertEquals(0, adjust.getCalory());

        // Minute 65 on the 15th is before 18:00, so it falls in the night ending on the 15th.
        SleepData sleep = GlobalGreenDAO.getInstance().loadSleepDataByDateSpec(2024, 3, 15).get(0);
        assertEquals(65, sleep.getMinutes());
        assertEquals(ApplicationLayer.SLEEP_MODE_START_DEEP_SLEEP, sleep.getMode());
        HrpData hrp = GlobalGreenDAO.getInstance().loadHrpDataByDate(2024, 3, 15).get(0);
        assertEquals(71, hrp.getValue());
        assertEquals(600, hrp.getMinutes());
        BpData bp = GlobalGreenDAO.getInstance().loadBpDataByDate(2024, 3, 15).get(0);
        assertEquals(75, bp.getLowValue());
        assertEquals(121, bp.getHighValue());
    }

    @Test
    public void commandsReachTheBandUntilItIsGone() {
        assertTrue(band.connectAndLogin());
        // A setting is sent while the band is connected and returns true.
        assertTrue(WristbandManager.getInstance().SetNotifyMode(ApplicationLayer.CALL_NOTIFY_MODE_ENABLE_SMS));
        assertArrayEquals(new byte[]{ApplicationLayer.CALL_NOTIFY_MODE_ENABLE_SMS},
                band.awaitCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_INCOMING_ON_OFF).value);

        // switches go with their state
        WristbandManager.getInstance().SetTurnOverWrist(true);
        assertArrayEquals(new byte[]{ApplicationLayer.TURN_OVER_WRIST_CONTROL_ENABLE}, band.awaitCommand(
                ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_TURN_OVER_WRIST_SET).value);
        WristbandManager.getInstance().SetContinueHrp(false);
        // Turning continuous heart rate off sends the disable byte followed by 10.
        assertArrayEquals(new byte[]{ApplicationLayer.HRP_CONTINUE_REQ_MODE_DISABLE, 10}, band.awaitCommand(
                ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_HRP_CONTINUE_SET).value);

        // an app notification (type 5, WeChat, switched on) goes to the band as that app's notify info
        SPWristbandConfigInfo.setNotifyWechatFlag(context, true);
        Intent notification = new Intent(WristbandManager.NOTIFY_BROADCAST_ACTION);
        notification.putExtra("com.smile.android.wristbanddemo.notifybroadcast.EXTRA_TYPE", 5);
        notification.putExtra("notificationAppName", "WeChat:Ann");
        notification.putExtra("notificationContent", "hi");
        context.sendBroadcast(notification);
        assertArrayEquals(new byte[]{ApplicationLayer.OTHER_NOTIFY_INFO_WECHAT}, band.awaitCommand(
                ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_INCOMING_OTHER_NOTIFY).value);
        band.disconnect();
        // The manager notices the disconnect asynchronously, hence the wait.
        assertTrue(SimulatedBand.waitUntil(() -> !WristbandManager.getInstance().isConnect(), 5000));
        // Once disconnected the same call returns false.
        assertFalse(WristbandManager.getInstance().SetNotifyMode(ApplicationLayer.CALL_NOTIFY_MODE_DISABLE_SMS));
    }

    /**
     * Returns the first bond-or-login command with the given key, or null, so a missing bond
     * request can be asserted.
     */
    private SimulatedBand.Command findCommand(byte key) {
        for (SimulatedBand.Command command : band.getReceivedCommands()) {
            if (command.commandId == ApplicationLayer.CMD_BOND_REG && command.key == key) {
                return command;
            }
        }
        return null;
    }
}
