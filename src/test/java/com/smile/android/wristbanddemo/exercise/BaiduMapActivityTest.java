/*
 * Follows band location reports onto the Baidu map. Choosing Baidu in the sport map dialog must
 * start BaiduMapActivity and run the dismiss callback. Two position packets from the simulated
 * band must then become a single polyline overlay. The expected points are the packets'
 * degree-and-minute values, converted from GPS to the map's coordinate type with the library's
 * CoordinateConverter. The map must be centred on the trail at zoom 18, with its location data at
 * the latest fix.
 */
package com.smile.android.wristbanddemo.exercise;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.view.SportMapDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {
    private SimulatedBand band;

    @After
    public void tearDown() {
        WristbandManager.getInstance().close();
        band.detach();
    }

    @Test
    public void bandPositionsAreDrawnAsOneTrailOnTheMapChosenInTheDialog() {
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());

        Activity device = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag that the test reads afterwards.
        final boolean[] dismissed = {false};
        SportMapDialog dialog = new SportMapDialog(device);
        dialog.setmDismissCallbacks(v -> dismissed[0] = true);
        dialog.findViewById(R.id.tvBaidu).performClick();
        Intent intent = shadowOf(device).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(dismissed[0]);

        // The activity is built from the intent the dialog started, before the band sends
        // anything.
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        // two fixes: 22°34.72494'N 113°54.55062'E, then 22°34.73494'N 113°54.55062'E
        band.sendToApp(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_MAP_LOCATION_RSP,
                new byte[]{22, 34, 0x01, 0x1B, 0x2E, 'N', 113, 54, 0x00, (byte) 0xD7, 0x16, 'E'});
        // Latitude is 22 plus 34.72494/60 in the first fix (0x011B2E = 72494), giving 22.578749.
        // The second fix changes only the fraction, 0x011F16 = 73494, giving 22.578916. Longitude
        // stays 113 + 54.55062/60 = 113.909177, from 0x00D716 = 55062.
        band.sendToApp(ApplicationLayer.CMD_SPORTS_DATA, ApplicationLayer.KEY_SPORTS_MAP_LOCATION_RSP,
                new byte[]{22, 34, 0x01, 0x1F, 0x16, 'N', 113, 54, 0x00, (byte) 0xD7, 0x16, 'E'});

        final BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        // Waiting for exactly one overlay fails if each fix drew its own line.
        assertTrue(SimulatedBand.waitUntil(() -> map.getOverlays().size() == 1, 5000));
        List<LatLng> trail = ((PolylineOptions) map.getOverlays().get(0)).getPoints();
        CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS);
        assertEquals(converter.coord(new LatLng(22.578749, 113.909177)).convert(), trail.get(0));
        assertEquals(converter.coord(new LatLng(22.578916, 113.909177)).convert(), trail.get(1));
        // The centre only has to be some point of the trail. The location data must sit at the
        // second, latest fix.
        assertTrue(trail.contains(map.getMapStatus().target));
        assertEquals(18, map.getMapStatus().zoom, 0);
        assertEquals(trail.get(1).latitude, map.getLocationData().latitude, 0);
    }
}
