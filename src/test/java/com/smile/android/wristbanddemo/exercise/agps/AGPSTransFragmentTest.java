/*
 * Runs the AGPS transfer dialog against a local AgpsServer and a simulated band that accepts AGPS
 * writes. A fixed pseudo-random file is served, and the app must write it whole to the band's
 * flash and activate the predicted ephemeris, even when the band rejects the first batch. It must
 * also record an update time. When the server sends a short file, the dialog must report an error
 * with nothing written. The server and system properties are set once for the class; the band, its
 * AGPS side and the stage are rebuilt before each test.
 */
package com.smile.android.wristbanddemo.exercise.agps;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.baidu.location.LocationClient;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.standin.AgpsBand;
import com.smile.android.wristbanddemo.standin.AgpsServer;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Random;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AGPSTransFragmentTest {
    /** The AGPS file the server sends: ClientSocketConnect reads exactly this many bytes. */
    private static final byte[] AGPS_FILE = new byte[74836];
    private static AgpsServer server;

    private SimulatedBand band;
    private AgpsBand agpsBand;
    /**
     * The last state passed to the transfer callback; -1 means none yet.
     */
    private int stage;

    @BeforeClass
    public static void startServer() throws Exception {
        // Seed 7 gives the same bytes in every run, so the flash contents can be compared byte for
        // byte.
        new Random(7).nextBytes(AGPS_FILE);
        server = new AgpsServer(AGPS_FILE);
        // System properties point the app at the local server, and the location property supplies
        // the fix whose scaled values the success test finds in the request.
        System.setProperty("agps.server.address", "127.0.0.1");
        System.setProperty("agps.server.port", String.valueOf(server.getPort()));
        System.setProperty(LocationClient.FIX_PROPERTY, "22.5787,113.9092,30,12");
    }

    @Before
    public void setUp() {
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());
        agpsBand = new AgpsBand(512, 20);
        band.setAgpsBand(agpsBand);
        stage = -1;
    }

    @After
    public void tearDown() {
        band.detach();
        // The server is shared by all tests, so data replaced by one test is set back to the full
        // file.
        server.setData(AGPS_FILE);
    }

    /** Shows the transfer dialog as the device tab does and lets three location fixes come in. */
    private void runTransfer() {
        // Shows the dialog as non-cancelable with a callback that records the stage. It then
        // advances the main looper by three seconds of scheduled work and waits up to 60 s for any
        // stage.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AGPSTransFragment fragment = AGPSTransFragment.getInstance(activity);
        fragment.setCancelable(false);
        fragment.setAgpsTransCallback(state -> stage = state);
        fragment.show(activity.getSupportFragmentManager(), "agps_fragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(SimulatedBand.waitUntil(() -> stage != -1, 60000));
    }

    @Test
    public void downloadedAgpsDataReachesTheBandWholeAlsoWhenABatchMustBeSentAgain() {
        // the band finds the first batch's check wrong and asks for it again
        agpsBand.corruptNextBatch();
        // the phone's clock shows an afternoon hour
        TimeZone zone = TimeZone.getDefault();
        // Picks the zone whose local hour is 15 right now. UTC hour 3 gives +12. UTC hour 0 gives
        // 15, which exceeds the 14 allowed here, so -9 is used instead, which is 15:00 on the
        // previous day.
        int offset = 15 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            runTransfer();
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals(AGPSManager.AGPS_SUCCESS, stage);
        // The latest request carries the fix scaled by 10^7: 22.5787 gives 225787000 and 113.9092
        // gives 1139092000.
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).startsWith("mcc = 225787000, mnc = 1139092000"));
        // the predicted-ephemeris path: the whole file written to the band's flash at 0x12000, activated
        assertArrayEquals(AGPS_FILE, agpsBand.readFlash(0x12000, AGPS_FILE.length));
        assertTrue(agpsBand.isPredictEphemerisActive());
        // the reference time gives the hour of the day
        assertTrue(agpsBand.getRecord(AGPSManager.REFERENCE_TIME)[4] >= 12);
        assertTrue(SPWristbandConfigInfo.getAgpsUpdateTime(RuntimeEnvironment.getApplication()) > 0);
    }

    @Test
    public void failedDownloadIsReportedAndNothingIsSentToTheBand() {
        server.setData(new byte[1000]);
        int requests = server.getRequests().size();

        runTransfer();

        assertEquals(AGPSManager.AGPS_ERROR, stage);
        // Six more requests reach the server before the error stage is reported.
        assertEquals(requests + 6, server.getRequests().size());
        assertTrue(band.getAgpsWrites().isEmpty());
    }
}
