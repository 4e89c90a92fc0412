package musicplayer.s9music.mp3player.models;

import android.content.Context;
import android.preference.PreferenceManager;

public class ThemeColorModel {

    /**
     * The same "dark_theme" setting the activities read to pick their style.
     */
    public static boolean isDarkTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false);
    }
}
