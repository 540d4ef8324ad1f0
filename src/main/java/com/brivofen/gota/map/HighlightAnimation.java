package com.brivofen.gota.map;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.android.gms.maps.model.GroundOverlay;

/**
 * Pulses a ground overlay on the map: each run it grows to twice its width while fading out.
 */
public class HighlightAnimation extends Animation {
    private final GroundOverlay groundOverlay;
    private final float startWidth;

    public HighlightAnimation(GroundOverlay groundOverlay) {
        this.groundOverlay = groundOverlay;
        this.startWidth = groundOverlay.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        groundOverlay.setDimensions(startWidth * (1 + interpolatedTime));
        groundOverlay.setTransparency(interpolatedTime);
    }
}
