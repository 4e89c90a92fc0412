package zalmenix.s9player.edge.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zjsoft.baseadlib.ads.AdError;
import com.zjsoft.baseadlib.ads.AdRequestList;
import com.zjsoft.baseadlib.ads.listener.InterstitialAdListener;
import com.zjsoft.baseadlib.ads.type.InterstitialAd;

import zalmenix.s9player.edge.utils.EventTracker;

public class InterstitialAdManager {

    private InterstitialAd interstitialAd;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return InterstitialAdManager.InstanceHolder.instance;
    }

    public void loadAd(final Activity activity) {
        AdRequestList adListener = new AdRequestList(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Context context) {
                Log.e("InterstitialAdManager", "Interstitial ad loaded");
            }

            @Override
            public void onAdClosed(Context context) {
                EventTracker.logEvent(context, "广告", "全屏", "关闭");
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
                EventTracker.logEvent(context, "广告", "全屏", "广告点击");
            }
        });
        interstitialAd = new InterstitialAd(activity, AdFactory.getInterstitialRequest(activity, adListener));
    }

    public boolean showAd(Context context) {
        boolean aBoolean = false;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Log.e("Splash", "show Interstitial ads");
            aBoolean = interstitialAd.show();
            if (aBoolean) {
                Log.e("Splash", "show Interstitial ads success");
                EventTracker.logEvent(context, "广告", "全屏", "广告显示");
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

    private static final class InstanceHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }
}
