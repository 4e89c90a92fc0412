/*
 * Reads and writes the app's settings under fixed keys in the default shared preferences, giving a
 * fallback value for any key never written. getInstance builds a fresh wrapper on each call, so
 * instances share nothing but the preferences store itself. Every setter commits with apply(),
 * which updates the in-memory values at once and writes to disk later.
 */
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

    /**
     * Each call makes a new object; callers can keep one or ask again, since both read the same
     * stored values.
     */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public String getSongSortOrder() {
        // With no saved choice, songs sort by the media store's title column.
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

    public boolean isLockScreenEnabled() {
        // On by default; within this class only disableLockScreen writes this key.
        return preferences.getBoolean("lock_screen", true);
    }

    public void disableLockScreen() {
        preferences.edit().putBoolean("lock_screen", false).apply();
    }

    public long getLastBannerTime() {
        return preferences.getLong("last_banner_time", 0);
    }

    public void setLastBannerTime(long time) {
        preferences.edit().putLong("last_banner_time", time).apply();
    }

    /**
     * How many times the app was started; MainActivity counts them.
     */
    public int getUseCount() {
        return preferences.getInt("use_count", 0);
    }

    public void increaseUseCount() {
        // Reads the stored count and saves it plus one, so a count of 4 becomes 5.
        preferences.edit().putInt("use_count", getUseCount() + 1).apply();
    }

    public long getLastInterstitialTime() {
        return preferences.getLong("last_interstitial_time", 0);
    }

    public void setLastInterstitialTime(long time) {
        preferences.edit().putLong("last_interstitial_time", time).apply();
    }

    public boolean isPlayerStyleChanged() {
        // False until setPlayerStyleChanged stores true.
        return preferences.getBoolean("player_style_changed", false);
    }

    public void setPlayerStyleChanged(boolean changed) {
        preferences.edit().putBoolean("player_style_changed", changed).apply();
    }

    public boolean isGestureEnabled() {
        return preferences.getBoolean("gesture", true);
    }

    /**
     * The language tag the screens are shown in; empty for the device's language.
     */
    public String getLanguage() {
        return preferences.getString("language", "");
    }
}
