/*
 * The three public getters pass a fixed asset file name to getFont, which looks it up in a static
 * map and creates and stores the Typeface only on a miss.
 */
package com.brivofen.gota.storage;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets folder, each created once and then reused.
 */
public class FontsManager {
    public static final String LIGHT_FONT = "Gotham-Light.otf";
    public static final String MEDIUM_FONT = "Gotham-Medium.otf";
    public static final String BOLD_FONT = "Gotham-Bold.otf";

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface getLightFont(Context context) {
        return getFont(context, LIGHT_FONT);
    }

    public static Typeface getMediumFont(Context context) {
        return getFont(context, MEDIUM_FONT);
    }

    public static Typeface getBoldFont(Context context) {
        return getFont(context, BOLD_FONT);
    }

    private static Typeface getFont(Context context, String file) {
        Typeface typeface = fonts.get(file);
        // On a miss the Typeface is read from the assets of whichever context is passed; once it
        // is stored, later contexts are not used.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), file);
            fonts.put(file, typeface);
        }
        return typeface;
    }
}
