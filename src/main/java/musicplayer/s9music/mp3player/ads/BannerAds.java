package musicplayer.s9music.mp3player.ads;

import android.app.Activity;
import android.util.Log;

/**
 * The banner of the player screen. The ad service is not rebuilt, so a banner never loads: load
 * only records that none came, and release has nothing to free.
 */
public class BannerAds {

    private static final BannerAds INSTANCE = new BannerAds();

    private BannerAds() {
    }

    public static BannerAds getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity) {
        Log.e("BannerAds", "Banner ad failed: no ad service in this build");
    }

    public void release(Activity activity) {
    }
}
