package musicplayer.s9music.mp3player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * The app's settings, kept in the default shared preferences.
 */
public class AppSettings {
    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public String getSongSortOrder() {
        return preferences.getString("song_sort_order", MediaStore.Audio.Media.TITLE);
    }

    public boolean isIgnoreShortSongs() {
        return preferences.getBoolean("ignore_short_songs", true);
    }

    public void setIgnoreShortSongs(boolean ignore) {
        preferences.edit().putBoolean("ignore_short_songs", ignore).apply();
    }

    public boolean isIgnoreShortFiles() {
        return preferences.getBoolean("ignore_short_files", true);
    }

    public void setIgnoreShortFiles(boolean ignore) {
        preferences.edit().putBoolean("ignore_short_files", ignore).apply();
    }
}
