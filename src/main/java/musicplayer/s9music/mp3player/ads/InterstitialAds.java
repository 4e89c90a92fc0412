/*
 * Holds at most one interstitial ad for the whole app through a lazily created single instance.
 * load wraps a listener that logs and reports events into a request list, passes it through
 * AdFactory and builds the ad from the result. show displays the ad only once it has loaded.
 * Closing the ad or a failed load destroys the ad and clears the field, so each later show needs a
 * new load first.
 */
package musicplayer.s9music.mp3player.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequestList;
import com.zjsoft.baseadlib.ads.listener.InterstitialAdListener;
import com.zjsoft.baseadlib.ads.type.InterstitialAd;

import musicplayer.s9music.mp3player.utils.Analytics;

public class InterstitialAds {

    /**
     * Null before the first load and after releaseAd. Otherwise it is the ad built by the latest
     * load.
     */
    private InterstitialAd interstitialAd;

    private InterstitialAds() {
    }

    public static InterstitialAds getInstance() {
        return InterstitialAds.InstanceHolder.instance;
    }

    public void load(final Activity activity) {
        AdRequestList adListener = new AdRequestList(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad loaded");
            }

            @Override
            public void onAdClosed(Context context) {
                Analytics.logEvent(context, "广告", "全屏", "关闭");
                // Uses the activity captured when load was called, not the context passed to the
                // callback.
                releaseAd(activity);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                Log.e("InterstitialAdManager", "Interstitial ad failed");
                releaseAd(activity);
            }

            @Override
            public void onAdClicked(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad clicked");
                Analytics.logEvent(context, "广告", "全屏", "广告点击");
            }
        });
        interstitialAd = new InterstitialAd(activity, AdFactory.getInterstitialRequest(activity, adListener));
    }

    public boolean show(Context context) {
        boolean aBoolean = false;
        // A show before load, after a release or while the ad is still loading returns false and
        // logs nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Log.e("Splash", "show Interstitial ads");
            // The result is the ad's own answer, and only a true result is counted as a display.
            aBoolean = interstitialAd.show();
            if (aBoolean) {
                Log.e("Splash", "show Interstitial ads success");
                Analytics.logEvent(context, "广告", "全屏", "广告显示");
            }
        }
        return aBoolean;
    }

    public void releaseAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.destroy(activity);
            interstitialAd = null;
        }
    }

    /**
     * The holder class is initialised only on the first getInstance, and the JVM runs that
     * initialisation once.
     */
    private static final class InstanceHolder {
        private static final InterstitialAds instance = new InterstitialAds();
    }
}
