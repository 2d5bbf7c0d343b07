// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one position fix as
// LocationClient hands it to its listeners. Holds only the values the app reads.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float radius;
    private final String city;

    public BDLocation(double latitude, double longitude, double altitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.radius = radius;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /** Accuracy of the fix in metres; 0 means no fix. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }
}
