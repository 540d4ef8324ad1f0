package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' GroundOverlay (play-services-maps is not on the class path): an
 * image centred on a point of the stand-in map, its width in metres. Changes redraw the map.
 */
public final class GroundOverlay {

    private final BitmapDescriptor image;
    private final LatLng position;
    private float width;
    private float transparency;
    private final boolean visible;
    private final Runnable changed;

    /** Made by GoogleMap.addGroundOverlay; changed redraws the map. */
    public GroundOverlay(GroundOverlayOptions options, Runnable changed) {
        image = options.image;
        position = options.position;
        width = options.width;
        visible = options.visible;
        this.changed = changed;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public void setDimensions(float width) {
        this.width = width;
        changed.run();
    }

    /** 0 is opaque, 1 invisible. */
    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        changed.run();
    }

    public boolean isVisible() {
        return visible;
    }
}
