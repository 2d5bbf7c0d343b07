/*
 * Checks that an incoming call broadcast reaches the simulated band as a call notification only
 * while the call switch is on. setUp resets the app, attaches the band and requires connect and
 * login; tearDown closes the shared WristbandManager and detaches the band.
 */
package com.smile.android.wristbanddemo.notifybroadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyBroadcastReceiveTest {
    private Context context;
    private SimulatedBand band;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());
    }

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    /**
     * Broadcasts a ringing phone-state change with the caller's number, then idles the main looper
     * so registered receivers run before the method returns.
     */
    private void ring(String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anIncomingCallReachesTheBandWhileTheCallSwitchIsOn() {
        // The telephony shadow is put in the ringing state too, so the system call state agrees
        // with the broadcasts.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        SPWristbandConfigInfo.setNotifyCallFlag(context, false);
        ring("10086");
        SPWristbandConfigInfo.setNotifyCallFlag(context, true);
        ring("13800138000");

        SimulatedBand.Command command = band.awaitCommand(ApplicationLayer.CMD_NOTIFY, ApplicationLayer.KEY_NOTIFY_IMCOMING_CALL);
        // The call payload is the number's UTF-8 bytes alone, with no leading type byte as the
        // other notifications have.
        assertEquals("13800138000", new String(command.value, StandardCharsets.UTF_8));
        int calls = 0;
        for (SimulatedBand.Command received : band.getReceivedCommands()) {
            if (received.commandId == ApplicationLayer.CMD_NOTIFY && received.key == ApplicationLayer.KEY_NOTIFY_IMCOMING_CALL) {
                calls++;
            }
        }
        // A single call command means the ring sent with the switch off produced none.
        assertEquals(1, calls);
    }
}
