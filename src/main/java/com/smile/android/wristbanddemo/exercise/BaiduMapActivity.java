/*
 * Shows a Baidu map that follows a position and draws the path travelled as a red polyline. Points
 * come from two sources: the wristband manager callback, whose GPS coordinates are converted to
 * the map's coordinate system, and a pair of longitude and latitude fields submitted with the Go
 * button. Both sources append to latLngPolygon, store the newest point in nowLAT/nowLON, and post
 * the same runnable to the handler. That runnable moves the my-location marker, centres the map
 * once at zoom 18, and redraws the line when two or more points exist.
 */
package com.smile.android.wristbanddemo.exercise;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.smile.android.wristbanddemo.R;
import com.smile.android.wristbanddemo.greendao.bean.MapLocation;
import com.smile.android.wristbanddemo.utility.ToastUtils;
import com.smile.android.wristbanddemo.utility.WristbandManager;
import com.smile.android.wristbanddemo.utility.WristbandManagerCallback;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = BaiduMapActivity.class.getSimpleName();
    private boolean D = true;

    private EditText etLON;
    private EditText etLAT;
    private Button btnGo;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    private WristbandManager mWristbandManager;
    private Toast mToast;

    private boolean isFirst;

    private double nowLAT;
    private double nowLON;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK initialisation comes before setContentView, which inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());


        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wristband_baidu_map);
        mMapView = (MapView) findViewById(R.id.bmapView);


        mBaiduMap = mMapView.getMap();
        // isFirst makes the runnable centre and zoom the camera only for the first point it
        // handles.
        isFirst = true;

        mWristbandManager = WristbandManager.getInstance();
        // Registered here and unregistered in onDestroy, together with removal of pending
        // runnables.
        mWristbandManager.registerCallback(mWristbandManagerCallback);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // setUI runs on every resume, so views are looked up again each time; setOnClickListener
        // replaces the previous listener rather than adding another.
        setUI();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The activity's lifecycle events are forwarded to the MapView.
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToastUtils.getInstance().cancelProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWristbandManager.unRegisterCallback(mWristbandManagerCallback);
        // Queued redraws are dropped before the MapView is destroyed, so a pending run cannot
        // reach the destroyed map.
        mhandler.removeCallbacks(runnable);
        mMapView.onDestroy();
    }

    private void setUI() {
        imgMapBack = (ImageView) findViewById(R.id.imgMapBack);
        imgMapBack.setOnClickListener(this);

        etLON = (EditText) findViewById(R.id.etLON);
        etLAT = (EditText) findViewById(R.id.etLAT);
        btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (D) {
                    Log.d(TAG, "测试使用");
                }
                String sLon = etLON.getText().toString().trim();
                String sLat = etLAT.getText().toString().trim();
                // Both fields must be non-empty after trimming; otherwise the tap is ignored and
                // the fields keep their text.
                if (!(sLon.length() > 0 && sLat.length() > 0)) {
                    return;
                }
                double lon;
                double lat;
                // Unparseable input, such as "12.a", also returns silently without clearing the
                // fields.
                try {
                    lon = Double.valueOf(sLon);
                    lat = Double.valueOf(sLat);
                } catch (NumberFormatException e) {
                    return;
                }
                // Manual input is taken as already in the map's coordinate system; unlike the
                // wristband callback, it is not converted.
                nowLAT = lat;
                nowLON = lon;

                etLON.setText("");
                etLAT.setText("");

                // LatLng takes latitude first, e.g. lon 116.4 and lat 39.9 become LatLng(39.9,
                // 116.4).
                LatLng pp = new LatLng(lat, lon);

                latLngPolygon.add(pp);
                mhandler.post(runnable);
            }
        });
    }

    private ImageView imgMapBack;



    /**
     * Reuses a single Toast, so a new message replaces the current text instead of queueing
     * another toast.
     */
    private void showToast(String content) {
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
        }
        mToast.show();
    }

    private void showToast(int contentResId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, contentResId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(contentResId);
        }
        mToast.show();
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

    /**
     * Every point received, in arrival order. It only grows while the activity lives and is handed
     * whole to the polyline on each redraw.
     */
    List<LatLng> latLngPolygon = new ArrayList<>();

    WristbandManagerCallback mWristbandManagerCallback = new WristbandManagerCallback() {
        @Override
        public void onMapLocation(MapLocation mapLocation) {
            super.onMapLocation(mapLocation);
            LatLng srcLatLng = new LatLng(mapLocation.getLAT(), mapLocation.getLON());
            if (D) {
                Log.d(TAG, "mapLocation,getLAT = " + mapLocation.getLAT() +
                        ",getLON = " + mapLocation.getLON());
            }

            // Converts from GPS coordinates to the Baidu map's coordinate system so that points
            // line up with the map tiles.
            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(srcLatLng);
            LatLng desLatLng = converter.convert();
            nowLON = desLatLng.longitude;
            nowLAT = desLatLng.latitude;
            Toast.makeText(BaiduMapActivity.this, "nowLAT = " + nowLAT + ",nowLON = " + nowLON,
                    Toast.LENGTH_LONG).show();

            if (D) {
                Log.d(TAG, "BaiduMapActivity desLatLng.latitude = " + desLatLng.latitude +
                        ",desLatLng.longitude = " + desLatLng.longitude);
            }
            latLngPolygon.add(desLatLng);
            mhandler.post(runnable);
        }

    };

    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper,
     * the one that owns the map views.
     */
    private Handler mhandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (D) {
                Log.e(TAG, "trajectoryRunnable");
            }
            if(mMapView == null){
                return;
            }
            //构造MyLocationData，准备更新MapView
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(100).latitude(nowLAT)
                    .longitude(nowLON).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirst) {
                isFirst = false;
                LatLng ll = new LatLng(nowLAT, nowLON);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
            // A polyline needs at least two points; with a single point only the marker moves. The
            // map is cleared first so each run draws one line over the whole history, e.g. the
            // third point removes the old two-point line and adds a three-point one.
            if (latLngPolygon.size() > 1) {
                mBaiduMap.clear();
                // The colour is ARGB: partly transparent red.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .color(0xAAFF0000)
                        .width(10)
                        .points(latLngPolygon);
                mBaiduMap.addOverlay(polylineOptions);
            }
        }
    };

}
