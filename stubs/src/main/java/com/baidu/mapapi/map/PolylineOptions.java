// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map): a line through points,
// with its colour, width and dotted style, as the app sets them. The points are copied, since the
// app reuses and clears its lists.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<>();
    private int color = 0xFF000000;
    private int width = 5;
    private boolean dottedLine = false;

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("a polyline needs at least 2 points");
        }
        this.points = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isDottedLine() {
        return dottedLine;
    }
}
