// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map). No tiles are drawn: the map
// keeps what the app puts on it (overlays in order, the map status, the own-location point, the
// map type) so that it can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus mapStatus = new MapStatus(null, 12);
    private MyLocationData myLocationData;
    private boolean myLocationEnabled = false;
    private int mapType = MAP_TYPE_NORMAL;

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            this.myLocationData = data;
        }
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null && update.status != null) {
            mapStatus = update.status;
        }
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void addOverlays(List<OverlayOptions> options) {
        overlays.addAll(options);
    }

    /** What is on the map now, in the order it was added. */
    public List<OverlayOptions> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        overlays.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
