package com.brivofen.gota.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.client.Pirate;
import com.brivofen.gota.vo.server.ArmyItem;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

/**
 * Map marker icons. A given icon is used as it is; without one the icon comes from the marker's
 * tag, scaled to width x height pixels.
 */
public class BitmapUtils {

    /**
     * The marker's tag must be an ArmyItem when no icon is given: its aggressive-rank image is used.
     */
    public static void setArmyMarker(Context context, Marker marker, int width, int height, Bitmap icon) {
        if (icon == null) {
            ArmyItem item = (ArmyItem) marker.getTag();
            icon = getScaledBitmap(context, ArmyManager.getImageForArmyRank((int) item.getAggressiveRank()), width, height);
        }
        setIcon(marker, icon);
    }

    /**
     * The marker's tag must be a Pirate when no icon is given: the pirate's image is used.
     */
    public static void setPirateMarker(Context context, Marker marker, int width, int height, Bitmap icon) {
        if (icon == null) {
            Pirate pirate = (Pirate) marker.getTag();
            icon = getScaledBitmap(context, pirate.getImage(), width, height);
        }
        setIcon(marker, icon);
    }

    /**
     * Draws the drawable (a bitmap or a shape) into a width x height bitmap.
     */
    private static Bitmap getScaledBitmap(Context context, int drawable, int width, int height) {
        Drawable image = context.getDrawable(drawable);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, width, height);
        image.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void setIcon(Marker marker, Bitmap icon) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
