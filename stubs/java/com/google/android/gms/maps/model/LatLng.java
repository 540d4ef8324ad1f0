package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' map model class of the same name (play-services-maps cannot
 * show a map off a device). A point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
