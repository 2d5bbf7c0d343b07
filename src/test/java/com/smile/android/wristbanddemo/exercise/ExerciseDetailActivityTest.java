/*
 * Opens the outdoor-run detail screen for an exercise stored directly through the DAO, and checks
 * its title, tabs, distance figure and Baidu map drawing. Ten GPS points are saved for the
 * exercise. The map must show start and end markers and a polyline whose ends are the first and
 * last points after GPS-to-map conversion, centred between them. A second detail screen is then
 * destroyed while a transaction is held on the DAO's database, so its loading completes after it
 * is gone. The test passes if draining the main looper afterwards throws nothing.
 */
package com.smile.android.wristbanddemo.exercise;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.ExercisePointData;
import com.smile.android.wristbanddemo.greendao.bean.ExerciseStatisticData;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseDetailActivityTest {

    @Test
    public void outdoorRunDetailDrawsTheTrackWithStartAndEndOnTheBaiduMap() throws Exception {
        // Clears both static singletons so this test's DAO and utility are not left over from an
        // earlier test.
        for (Field field : new Field[]{GlobalGreenDAO.class.getDeclaredField("mInstance"),
                ExerciseCalculationUtils.class.getDeclaredField("calculationUtils")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        // The Baidu engine is chosen before the activity is built, so the Baidu map view looked up
        // below is the one used.
        SPWristbandConfigInfo.setMapEngineValue(RuntimeEnvironment.getApplication(), SPWristbandConfigInfo.MAP_ENGINE_VALUE_BAIDU);
        GlobalGreenDAO dao = GlobalGreenDAO.getInstance();
        // an outdoor run recorded by the band (source 1): 2345 m, with a ten-point GPS track
        long id = dao.saveStartExerciseStatisticData(new ExerciseStatisticData(null, "user", 7, 2, 1, 1530006000L,
                1530007000L, 1000, 1200, 2345, 5500, 2.0, 3.0, 70, 0, 0, 0, new Date()));
        // Points step 0.0003 in latitude and 0.0005 in longitude every 10 s, so the last one (i =
        // 9) is at 22.5727, 113.9045. The point constructor takes longitude before latitude.
        for (int i = 0; i < 10; i++) {
            dao.saveExercisePointData(new ExercisePointData(null, id, 1530006000L + i * 10, 113.9 + i * 0.0005,
                    22.57 + i * 0.0003, 10, 3, 0, new Date()));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseDetailActivity.class);
        intent.putExtra("ExericseBundleHistoryId", id);
        intent.putExtra("exercise_type", 2);
        intent.putExtra("exercise_data_from", 1);
        ExerciseDetailActivity activity = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();

        assertEquals("Run", ((TextView) activity.findViewById(R.id.tvDetailTitle)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tbDetail);
        assertEquals("Track", tabs.getTabAt(0).getText().toString());
        assertEquals("Details", tabs.getTabAt(1).getText().toString());
        final BaiduMap map = ((TextureMapView) activity.findViewById(R.id.mvBaiduMap)).getMap();
        // Waits for at least three overlays, the two markers and the line, before reading any of
        // them.
        assertTrue(SimulatedBand.waitUntil(() -> map.getOverlays().size() >= 3, 5000));
        // 2345 m is shown in kilometres with two decimals, as 2.35.
        assertEquals("2.35", ((TextView) activity.findViewById(R.id.tvDetailNum0Value)).getText().toString());

        // the stored GPS points are drawn in the map's coordinates: start and end markers, and the line
        List<OverlayOptions> overlays = map.getOverlays();
        LatLng start = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(22.57, 113.9)).convert();
        LatLng end = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(22.57 + 9 * 0.0003, 113.9 + 9 * 0.0005)).convert();
        assertEquals(start, ((MarkerOptions) overlays.get(0)).getPosition());
        assertEquals(end, ((MarkerOptions) overlays.get(1)).getPosition());
        List<LatLng> line = ((PolylineOptions) overlays.get(2)).getPoints();
        assertEquals(start, line.get(0));
        assertEquals(end, line.get(line.size() - 1));
        // Every stored point must be in the line; the check allows extra points.
        assertTrue(line.size() >= 10);
        LatLng centre = map.getMapStatus().target;
        // Track latitudes rise from start to end, so a centre strictly between them shows the map
        // is centred on the track rather than on either end.
        assertTrue(centre.latitude > start.latitude && centre.latitude < end.latitude);

        // a detail left while its figures are still loading closes without them
        Field db = GlobalGreenDAO.class.getDeclaredField("mDb");
        db.setAccessible(true);
        SQLiteDatabase database = (SQLiteDatabase) db.get(dao);
        database.beginTransaction();
        ActivityController<ExerciseDetailActivity> left = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup();
        left.pause().stop().destroy();
        database.endTransaction();
        // the figures arrive after the screen is gone
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
