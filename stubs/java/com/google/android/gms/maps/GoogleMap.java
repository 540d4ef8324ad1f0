/*
 * Draws no tiles and answers no drag or pinch, unlike the library's map. Each change of markers,
 * overlays, camera or style only posts a redraw of the view made by createView.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (play-services-maps can show no map off a device).
 * A plain map: markers and ground overlays placed by latitude and longitude on an equirectangular
 * projection scaled to the view (zoom 0 fits 360 degrees of longitude across it), centred on the
 * camera target. Taps go to the marker or map click listener. No tiles; the style only gives the
 * background (water) colour.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> overlays = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.postInvalidate();
            }
        }
    };
    private View view;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private int waterColor = Color.rgb(170, 211, 223);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, redraw);
        overlays.add(overlay);
        redraw.run();
        return overlay;
    }

    /** Removes every marker and overlay. */
    public void clear() {
        markers.clear();
        overlays.clear();
        redraw.run();
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        // The library moves the camera smoothly over a short time; here the new target and zoom
        // take effect in one step.
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        redraw.run();
    }

    /** Takes the water colour of the style; false if the JSON is not a style array. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            // Only water rules with a color styler have any effect here, while the library applies
            // every rule of the style.
            JSONArray rules = new JSONArray(style.getJson());
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (!"water".equals(rule.optString("featureType"))) {
                    continue;
                }
                JSONArray stylers = rule.optJSONArray("stylers");
                for (int j = 0; stylers != null && j < stylers.length(); j++) {
                    String color = stylers.getJSONObject(j).optString("color", null);
                    if (color != null) {
                        waterColor = Color.parseColor(color);
                    }
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
        redraw.run();
        return true;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private class MapView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private final int touchSlop;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private float scale() {
            // At zoom 0 the library draws the world 256 dp wide whatever the view's size; here it
            // fills the view's width.
            return getWidth() / 360f * (float) Math.pow(2, zoom);
        }

        private float x(LatLng p) {
            return getWidth() / 2f + (float) (p.longitude - target.longitude) * scale();
        }

        /**
         * Latitude maps linearly here, unlike the library's Mercator projection, so points far
         * from the equator sit closer together than on the library's map.
         */
        private float y(LatLng p) {
            return getHeight() / 2f - (float) (p.latitude - target.latitude) * scale();
        }

        /** Null for the default pin. */
        private Bitmap icon(Marker marker) {
            return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
        }

        /** Where the marker's icon is drawn: its bottom centre on the point. */
        private RectF bounds(Marker marker) {
            float x = x(marker.getPosition());
            float y = y(marker.getPosition());
            Bitmap icon = icon(marker);
            float w = icon == null ? 16 * density : icon.getWidth();
            float h = icon == null ? 24 * density : icon.getHeight();
            return new RectF(x - w / 2, y - h, x + w / 2, y);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(waterColor);
            paint.setColor(Color.argb(60, 255, 255, 255));
            for (int lng = -180; lng <= 180; lng += 30) {
                float x = x(new LatLng(0, lng));
                canvas.drawLine(x, y(new LatLng(90, 0)), x, y(new LatLng(-90, 0)), paint);
            }
            for (int lat = -90; lat <= 90; lat += 30) {
                float y = y(new LatLng(lat, 0));
                canvas.drawLine(x(new LatLng(0, -180)), y, x(new LatLng(0, 180)), y, paint);
            }
            for (GroundOverlay overlay : overlays) {
                Bitmap image = overlay.getImage() == null ? null : overlay.getImage().getBitmap(getResources());
                if (!overlay.isVisible() || image == null) {
                    continue;
                }
                LatLng p = overlay.getPosition();
                // metres to degrees of longitude at the overlay's latitude
                double degrees = overlay.getWidth() / 111320.0 / Math.cos(Math.toRadians(p.latitude));
                float w = (float) degrees * scale();
                float h = w * image.getHeight() / image.getWidth();
                paint.setAlpha(Math.round((1 - overlay.getTransparency()) * 255));
                canvas.drawBitmap(image, null, new RectF(x(p) - w / 2, y(p) - h / 2, x(p) + w / 2, y(p) + h / 2), paint);
            }
            paint.setAlpha(255);
            for (Marker marker : markers) {
                if (!marker.isVisible()) {
                    continue;
                }
                RectF r = bounds(marker);
                if (icon(marker) != null) {
                    canvas.drawBitmap(icon(marker), null, r, paint);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(r.centerX(), r.top + r.width() / 2, r.width() / 2, paint);
                    canvas.drawLine(r.centerX(), r.top + r.width() / 2, r.centerX(), r.bottom, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                tap(event.getX(), event.getY());
            }
            return true;
        }

        private void tap(float x, float y) {
            // the marker drawn last is on top
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (marker.isVisible() && bounds(marker).contains(x, y)) {
                    if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                        // On this default path the library also opens the marker's info window;
                        // here only the camera moves.
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return;
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(new LatLng(target.latitude + (getHeight() / 2f - y) / scale(),
                        target.longitude + (x - getWidth() / 2f) / scale()));
            }
        }
    }
}
