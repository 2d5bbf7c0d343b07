// Stand-in for the Baidu map SDK's TextureMapView (com.baidu.mapapi.map): the view that shows a BaiduMap.
// It draws nothing (an empty frame); it holds the map and follows the host's lifecycle calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;
    private Point zoomControlsPosition;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void showZoomControls(boolean show) {
        this.zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        this.scaleControlShown = show;
    }

    public void setZoomControlsPosition(Point position) {
        this.zoomControlsPosition = position;
    }
}
