// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). There is no
// positioning service here: the fix comes from the Java system property "baidu.location.fix"
// ("latitude,longitude[,altitude[,radius[,city]]]", radius defaults to 10 m), read afresh for every
// report so a run can move it. While started, the client posts the fix to its listeners on the
// main thread, once or every scan span (ms) when the option sets one of 1000 or more. Without the
// property nothing is reported, as with a device that finds no position.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String FIX_PROPERTY = "baidu.location.fix";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readFix();
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation readFix() {
        String fix = System.getProperty(FIX_PROPERTY);
        if (fix == null || fix.trim().isEmpty()) {
            return null;
        }
        String[] parts = fix.split(",");
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        double altitude = parts.length > 2 ? Double.parseDouble(parts[2].trim()) : 0;
        float radius = parts.length > 3 ? Float.parseFloat(parts[3].trim()) : 10f;
        String city = parts.length > 4 ? parts[4].trim() : null;
        return new BDLocation(latitude, longitude, altitude, radius, city);
    }
}
