package musicplayer.s9music.mp3player.utils;

import android.content.Context;

import musicplayer.s9music.mp3player.models.ThemeColorModel;

public class ThemeHelper {

    /**
     * The theme-engine config key: one set of colours for the light theme, one for the dark.
     */
    public static String getThemeKey(Context context) {
        return ThemeColorModel.isDarkTheme(context) ? "dark_theme" : "light_theme";
    }

    /**
     * The key the primary colour is kept under: the same per-theme key.
     */
    public static String getPrimaryColorKey(Context context) {
        return getThemeKey(context);
    }
}
