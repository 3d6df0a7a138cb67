package com.cybeRel;

/** Bearing between two positions on the earth. */
public class AngleUtil {

    /** A position in degrees; longitude first. */
    public static class MyLatLng {
        final double lon;
        final double lat;

        public MyLatLng(double longitude, double latitude) {
            lon = longitude;
            lat = latitude;
        }
    }

    /** Compass bearing from A to B in degrees, 0..360: 0 = north, 90 = east. */
    public static double getAngle(MyLatLng A, MyLatLng B) {
        double la1 = Math.toRadians(A.lat);
        double la2 = Math.toRadians(B.lat);
        double dLon = Math.toRadians(B.lon - A.lon);
        double y = Math.sin(dLon) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dLon);
        double angle = Math.toDegrees(Math.atan2(y, x));
        return angle < 0 ? angle + 360 : angle;
    }
}
