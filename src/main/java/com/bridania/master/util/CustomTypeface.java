package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts (under assets/fonts), by the id a style's "typeface" attribute gives.
 */
public enum CustomTypeface {
    ROBOTO_REGULAR(0, "fonts/Roboto-Regular.ttf"),
    ROBOTO_BOLD(1, "fonts/Roboto-Bold.ttf");

    private final int id;
    private final String assetPath;

    CustomTypeface(int id, String assetPath) {
        this.id = id;
        this.assetPath = assetPath;
    }

    /**
     * The font with that id, or null.
     */
    public static CustomTypeface getTypeface(int id) {
        for (CustomTypeface typeface : values()) {
            if (typeface.id == id) {
                return typeface;
            }
        }
        return null;
    }

    public Typeface load(Context context) {
        return MyTypefaces.get(context, assetPath);
    }
}
