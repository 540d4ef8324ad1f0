package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' GroundOverlayOptions (play-services-maps is not on the class
 * path): an image laid on the map at a point, with a width in metres.
 */
public final class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLng position;
    float width;
    boolean visible = true;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** width in metres; the height follows the image's aspect ratio. */
    public GroundOverlayOptions position(LatLng location, float width) {
        this.position = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
