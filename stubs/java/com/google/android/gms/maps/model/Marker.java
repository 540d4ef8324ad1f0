package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker (play-services-maps is not on the class path): a point
 * on the stand-in map with an icon, a tag and a snippet. Changes redraw the map.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private Object tag;
    private final Runnable changed;

    /** Made by GoogleMap.addMarker; changed redraws the map. */
    public Marker(MarkerOptions options, Runnable changed) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
        this.changed = changed;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    /** Null means the map's default pin. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }
}
