/*
 * Draws the positions the wristband reports as a red trail on a Google MapView. onCreate registers
 * for WristbandManager callbacks and asks for the map. Each location is shifted from WGS-84 to
 * GCJ-02, then appended on the main thread, and runnable redraws the trail. Points that arrive
 * before onMapReady are only stored; onMapReady posts runnable once so that they appear.
 */
package com.smile.android.wristbanddemo.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.MapLocation;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Google map counterpart of BaiduMapActivity: shows the wristband's reported positions as one
 * trail. Band positions are GPS coordinates and are shifted to the map's GCJ-02 system first.
 */
public class GoogleMapTestActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private WristbandManager mWristbandManager;
    private ExerciseCalculationUtils mCalculationUtils;

    /**
     * Cleared by the first drawing that has a point, so the camera is centred once; later points
     * extend the trail without moving the view.
     */
    private boolean isFirst = true;
    /**
     * Grows by one point per location and is never trimmed; only the main thread reads or changes
     * it.
     */
    private final List<LatLng> latLngPolygon = new ArrayList<>();
    /**
     * Created on the main thread while the activity is constructed, so it is bound to the main
     * looper.
     */
    private final Handler mhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wristband_google_map);
        mMapView = (MapView) findViewById(R.id.gmapView);
        ImageView imgMapBack = (ImageView) findViewById(R.id.imgMapBack);
        imgMapBack.setOnClickListener(this);

        mCalculationUtils = ExerciseCalculationUtils.getInstance(this);
        mWristbandManager = WristbandManager.getInstance();
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        // MapView needs each activity lifecycle call forwarded to it, starting with onCreate and
        // its saved state; the overrides below pass on resume, pause, destroy and low memory.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mhandler.post(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Ends the registration made in onCreate, so the manager stops delivering locations to
        // this activity.
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMapBack:
                finish();
                break;
            default:
                break;
        }
    }

    private final WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onMapLocation(MapLocation mapLocation) {
            // Index 0 of the result is used as latitude and index 1 as longitude.
            double[] gcj02 = mCalculationUtils.gps84_To_Gcj02(mapLocation.getLAT(), mapLocation.getLON());
            final LatLng latLng = new LatLng(gcj02[0], gcj02[1]);
            // Drawing goes through mhandler, so it runs on the main thread whatever thread
            // delivered the location.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    latLngPolygon.add(latLng);
                    runnable.run();
                }
            });
        }
    };

    /**
     * Redraws the whole trail; the first drawing with a point centres the map on the newest one.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mGoogleMap == null || latLngPolygon.isEmpty()) {
                return;
            }
            LatLng now = latLngPolygon.get(latLngPolygon.size() - 1);
            if (isFirst) {
                isFirst = false;
                // Zoom 18 is a street-level view.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(now, 18));
            }
            // The map is cleared and the whole list drawn again, so there is always one polyline
            // holding all points in arrival order.
            mGoogleMap.clear();
            // 0xAA in the top byte makes the red about two-thirds opaque (170 of 255); width 10 is
            // in screen pixels.
            mGoogleMap.addPolyline(new PolylineOptions().color(0xAAFF0000).width(10).addAll(latLngPolygon));
        }
    };
}
