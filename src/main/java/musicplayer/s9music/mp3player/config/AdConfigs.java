package musicplayer.s9music.mp3player.config;

import android.content.Context;

/**
 * The ad settings of each ad kind. No remote configuration is rebuilt, so each kind has the plain
 * defaults: enabled, at most one an hour.
 */
public class AdConfigs {

    private static final long ONE_HOUR = 60 * 60 * 1000L;

    public static AdConfig getBannerConfig(Context context) {
        return new AdConfig(true, ONE_HOUR);
    }

    public static AdConfig getInterstitialConfig(Context context) {
        return new AdConfig(true, ONE_HOUR);
    }
}
