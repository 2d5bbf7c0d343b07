package com.smile.android.wristbanddemo.greendao.bean;

/**
 * A position the band reports (longitude, latitude in degrees); it is passed on to the map, not stored.
 */
public class MapLocation {
    private double LON;
    private double LAT;

    public MapLocation(double LON, double LAT) {
        this.LON = LON;
        this.LAT = LAT;
    }

    public double getLON() {
        return LON;
    }

    public double getLAT() {
        return LAT;
    }
}
