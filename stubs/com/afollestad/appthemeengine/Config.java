// Stand-in for App Theme Engine 1.x's Config: per-key theme colours read from the SharedPreferences file "ate_config", under the names "<key>.primary_color",
// "<key>.accent_color", "<key>.text_color_primary", "<key>.text_color_secondary", "<key>.icon_color"
// (<key> is "default" for a null key), each an int colour. A colour never stored is taken from the context's
// theme (colorPrimary, colorAccent, textColorPrimary, textColorSecondary) or, failing that, a plain constant.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

public final class Config {

    private static final String PREFS = "ate_config";

    private Config() {
    }

    public static int primaryColor(Context context, String key) {
        return color(context, key, "primary_color", android.R.attr.colorPrimary, 0xFF3F51B5);
    }

    public static int accentColor(Context context, String key) {
        return color(context, key, "accent_color", android.R.attr.colorAccent, 0xFFFF4081);
    }

    public static int textColorPrimary(Context context, String key) {
        return color(context, key, "text_color_primary", android.R.attr.textColorPrimary, 0xDE000000);
    }

    public static int textColorSecondary(Context context, String key) {
        return color(context, key, "text_color_secondary", android.R.attr.textColorSecondary, 0x8A000000);
    }

    /** The icon colour (defaults to the secondary text colour). */
    public static int iconColor(Context context, String key) {
        return color(context, key, "icon_color", android.R.attr.textColorSecondary, 0x8A000000);
    }

    /** Whether a primary colour has been stored under the key. */
    static boolean hasPrimaryColor(Context context, String key) {
        return prefs(context).contains(name(key, "primary_color"));
    }

    private static int color(Context context, String key, String what, int attr, int fallback) {
        SharedPreferences prefs = prefs(context);
        String name = name(key, what);
        if (prefs.contains(name)) {
            return prefs.getInt(name, fallback);
        }
        TypedArray values = context.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String name(String key, String what) {
        return (key == null ? "default" : key) + "." + what;
    }
}
