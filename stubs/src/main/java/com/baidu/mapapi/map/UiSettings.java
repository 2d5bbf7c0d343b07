// Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map): which map gestures and
// controls are on.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean compassEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }
}
