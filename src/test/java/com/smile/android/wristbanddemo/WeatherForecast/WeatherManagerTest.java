/*
 * Tests the weather path from the forecast server to the band and the local caching rules. The
 * first test fakes a location fix for a city and serves two forecast days. It then asks the
 * manager to load the weather and checks the exact weather setting bytes the band receives. The
 * second test calls getWeather three times. An unknown city must fail and store nothing, and a
 * valid answer must store at most seven days and set the timer. A repeat call within 24 hours must
 * be answered from storage without a new server query. Each callback result goes into a blocking
 * queue that the test polls with a timeout.
 */
package com.smile.android.wristbanddemo.WeatherForecast;

import android.Manifest;

import com.smile.android.wristbanddemo.applicationlayer.ApplicationLayer;
import com.smile.android.wristbanddemo.simulatedband.SimulatedBand;
import com.smile.android.wristbanddemo.standin.WeatherCloudServer;
import com.smile.android.wristbanddemo.utility.GlobalGreenDAO;
import com.smile.android.wristbanddemo.utility.SPWristbandConfigInfo;
import com.smile.android.wristbanddemo.utility.UtilLocation;
import com.smile.android.wristbanddemo.utility.WristbandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private WeatherCloudServer server;
    /**
     * ArrayBlockingQueue.add throws when the queue is full, so a capacity of 4 covers the three
     * callbacks one test can produce.
     */
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
    private final WeatherManager.ObtainWeatherCallback callback = new WeatherManager.ObtainWeatherCallback() {
        @Override
        public void onSuccess() {
            // A success is queued as 0, so one queue holds both outcomes next to the error codes.
            results.add(0);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            results.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new WeatherCloudServer().start();
        System.setProperty("weather.url", server.url());
        // the singletons keep the context of the test that made them
        Field weather = WeatherManager.class.getDeclaredField("weatherManager");
        weather.setAccessible(true);
        // Clearing both singletons and calling initial again makes them use this test's
        // application instance.
        weather.set(null, null);
        Field dao = GlobalGreenDAO.class.getDeclaredField("mInstance");
        dao.setAccessible(true);
        dao.set(null, null);
        GlobalGreenDAO.initial(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.url");
    }

    @Test
    public void theServedForecastForTheLocatedCityReachesTheBand() {
        SimulatedBand.initialApp(RuntimeEnvironment.getApplication());
        UtilLocation.initial(RuntimeEnvironment.getApplication());
        SimulatedBand band = SimulatedBand.attach(SimulatedBand.ADDRESS);
        assertTrue(band.connectAndLogin());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location fix comes from this system property, and it is cleared in finally so later
        // tests get no fix.
        System.setProperty("baidu.location.fix", "22.54,114.05,10,10,Shenzhen");
        server.addForecast("Shenzhen", "Mon", 32, 30, 22);
        server.addForecast("Shenzhen", "Tue", 11, 2, -5);
        try {
            WristbandManager.getInstance().loadWeather(null);
            SimulatedBand.Command weather = band.awaitCommand(ApplicationLayer.CMD_SETTING, ApplicationLayer.KEY_SETTING_WEATHER);
            // The payload starts with a 2 here, with two days served, and each day then takes six
            // bytes: a byte of its own, its three served values in order, and two zeros. The -5 is
            // carried as a signed byte.
            assertArrayEquals(new byte[]{2, 1, 32, 30, 22, 0, 0, 2, 11, 2, -5, 0, 0}, weather.value);
        } finally {
            System.clearProperty("baidu.location.fix");
            WristbandManager.getInstance().close();
            band.detach();
        }
    }

    @Test
    public void forecastIsStoredOnlyFromAValidAnswerAndRefetchedOnlyWhenStale() throws Exception {
        WeatherManager manager = WeatherManager.getInstance(RuntimeEnvironment.getApplication());

        // an unknown city has no results: a parse error, nothing stored, the timer stays unset
        manager.getWeather("Atlantis", callback);
        // poll returns null after five seconds without a result, and unboxing that null fails the
        // test.
        assertEquals(WeatherManager.ERROR_CODE_DATA_PARSING_EXCEPTION, (int) results.poll(5, TimeUnit.SECONDS));
        assertEquals(0, GlobalGreenDAO.getInstance().getWeatherDataCount());
        assertEquals(0, SPWristbandConfigInfo.getWeatherTimer(RuntimeEnvironment.getApplication()));

        // Eight days are served for one city, so both the seven-day cap and a repeated weekday are
        // exercised.
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "Mon"};
        for (int i = 0; i < days.length; i++) {
            server.addForecast("New York", days[i], 30 + i, 20 + i, 10 + i);
        }
        manager.getWeather("New York", callback);
        assertEquals(0, (int) results.poll(5, TimeUnit.SECONDS));
        // Query 0 was the failed "Atlantis" request, so index 1 is this one.
        assertEquals("New York", server.weatherQueries().get(1));
        // at most seven days, one row per weekday
        assertEquals(7, GlobalGreenDAO.getInstance().getWeatherDataCount());
        assertNotEquals(0, SPWristbandConfigInfo.getWeatherTimer(RuntimeEnvironment.getApplication()));

        // within 24 hours six stored days answer at once, without asking the server
        manager.getWeather("New York", callback);
        assertEquals(0, (int) results.poll(5, TimeUnit.SECONDS));
        // The query count stays at 2, which proves the third answer came from storage.
        assertEquals(2, server.weatherQueries().size());
    }
}
