package com.brivofen.gota.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.vo.server.Army;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Images by name, and the colours of the unit categories.
 */
public class ImageUtils {

    /**
     * Position of the highlighted clan symbol.
     */
    public static int selectedSymbol = 0;

    private static final Map<String, Integer> images = new HashMap<>();

    /**
     * The drawable for a unit, building, resource, research item, mission, captain, trader, purchase
     * or any other name the game shows an image for. The drawable of a name is
     * res/drawable/img_&lt;name&gt;: the name in lower case, each run of other characters than
     * letters and digits made one "_" ("Counter RAM" is img_counter_ram, "TRADER_IRAN small" is
     * img_trader_iran_small). Null for a name that has no image.
     */
    public static Integer getImageByName(String name) {
        if (name == null) {
            return null;
        }
        if (!images.containsKey(name)) {
            String field = "img_" + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
            Integer id;
            try {
                id = R.drawable.class.getField(field).getInt(null);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                id = null;
            }
            images.put(name, id);
        }
        return images.get(name);
    }

    private static int getUnitCategoryColor(Army.UnitCategory unitCategory) {
        if (unitCategory == null) {
            return Color.GRAY;
        }
        switch (unitCategory) {
            case INFANTRY_CORPS:
                return Color.rgb(76, 175, 80);
            case ARTILLERY_CORPS:
                return Color.rgb(255, 152, 0);
            case ARMOURED_CORPS:
                return Color.rgb(141, 110, 99);
            case AIR_FORCE:
                return Color.rgb(33, 150, 243);
            case NAVAL_FORCE:
                return Color.rgb(63, 81, 181);
            default:
                return Color.GRAY;
        }
    }

    /**
     * A round 24dp dot in the category's colour: the category icon, also used as a seek bar thumb.
     */
    public static Drawable getThumbDrawableByUnitCategory(Context context, Army.UnitCategory unitCategory) {
        int size = GeneralUtils.convertDipToPixels(context, 24);
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(getUnitCategoryColor(unitCategory));
        thumb.setStroke(GeneralUtils.convertDipToPixels(context, 2), Color.WHITE);
        thumb.setSize(size, size);
        return thumb;
    }

    /**
     * A seek bar track whose progress part is in the category's colour.
     */
    public static Drawable getProgressDrawableByUnitCategory(Context context, Army.UnitCategory unitCategory) {
        float radius = GeneralUtils.convertDipToPixels(context, 4);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(radius);
        GradientDrawable progress = new GradientDrawable();
        progress.setColor(getUnitCategoryColor(unitCategory));
        progress.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{background, new ClipDrawable(progress, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    public static void setUnitCategoryTextViewStyle(Context context, TextView textView, Army.UnitCategory unitCategory) {
        textView.setTextColor(getUnitCategoryColor(unitCategory));
    }
}
