/*
 * Tests the find-phone feature driven by a simulated band. setUp gives MediaPlayer's shadow a
 * fixed media length and connects and logs in a SimulatedBand; tearDown closes the
 * WristbandManager and detaches the band. In the test, a start command from the band makes
 * AudioPlayerUtils ring and show a dialog. Tapping the dialog's picture, or a stop command from
 * the band, ends the sound, and the tap also sends a found command back. With the find-phone
 * switch off, the start command rings nothing.
 */
package com.smile.android.wristbanddemo;

import android.media.MediaPlayer;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.AudioPlayerUtils;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    private SimulatedBand band;

    @Before
    public void setUp() {
        // the alarm tone is a short raw resource: any length does for the player stand-in
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The simulated band gets the test's application before a band is attached at its address.
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        // Every test here needs a connected, logged-in band, so a failed login stops the test at
        // setup.
        assertTrue(band.connectAndLogin());
    }

    @After
    public void tearDown() {
        // Closes the manager before detaching the band, so each test starts from a fresh
        // connection.
        WristbandManager.getInstance().close();
        band.detach();
    }

    /**
     * Reads the private mMediaPlayer field by reflection; the test treats null as a released
     * player.
     */
    private static MediaPlayer player(AudioPlayerUtils audioPlayerUtils) throws Exception {
        Field field = AudioPlayerUtils.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(audioPlayerUtils);
    }

    @Test
    public void theBandRingsThePhoneUntilItIsFoundOrTheBandStops() throws Exception {
        SPWristbandConfigInfo.setFirstAppStartFlag(RuntimeEnvironment.getApplication(), false);
        // The switch must be on for the band's start key to ring; the last block turns it off and
        // checks that nothing rings.
        SPWristbandConfigInfo.setControlSwitchFindPhone(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = MainScreen.open();
        AudioPlayerUtils audioPlayerUtils = AudioPlayerUtils.getInstance(activity);

        band.sendToApp(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_FIND_PHONE_START, null);
        // waitUntil polls the condition for up to 5000 ms and returns whether it became true.
        assertTrue(SimulatedBand.waitUntil(() -> audioPlayerUtils.isFindPhone, 5000));
        assertTrue(player(audioPlayerUtils).isPlaying());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // the user taps the picture: the sound stops and the band hears the phone was found
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imgFindPhone).performClick();
        // Tapping the picture releases the player, so the field reads null.
        assertNull(player(audioPlayerUtils));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // awaitCommand returns non-null once the band has received the found command.
        assertNotNull(band.awaitCommand(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_FIND_PHONE_FINDED));

        // the band's own stop ends the sound too
        band.sendToApp(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_FIND_PHONE_START, null);
        assertTrue(SimulatedBand.waitUntil(() -> audioPlayerUtils.isFindPhone, 5000));
        band.sendToApp(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_FIND_PHONE_STOP, null);
        assertTrue(SimulatedBand.waitUntil(() -> !audioPlayerUtils.isFindPhone, 5000));
        assertNull(player(audioPlayerUtils));

        // with the find-phone switch off the band's key does nothing
        SPWristbandConfigInfo.setControlSwitchFindPhone(RuntimeEnvironment.getApplication(), false);
        band.sendToApp(ApplicationLayer.CMD_CTRL, ApplicationLayer.KEY_CTRL_FIND_PHONE_START, null);
        // Here the wait is expected to run its full second with isFindPhone staying false.
        assertFalse(SimulatedBand.waitUntil(() -> audioPlayerUtils.isFindPhone, 1000));
    }
}
