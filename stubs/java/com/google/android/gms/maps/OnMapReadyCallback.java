package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' OnMapReadyCallback (play-services-maps is not on the class
 * path): SupportMapFragment.getMapAsync hands the map to it on the main thread.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
