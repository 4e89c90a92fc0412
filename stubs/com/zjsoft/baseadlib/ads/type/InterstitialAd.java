// Stand-in for the zjsoft ad SDK's InterstitialAd (com.zjsoft.baseadlib.ads.type). The ad service is not rebuilt:
// the ad never loads. On creation its request reports onAdLoadFailed to the listener on the main thread (unless
// the ad is destroyed first); isLoaded() and show() return false.
package com.zjsoft.baseadlib.ads.type;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zjsoft.baseadlib.ads.AdRequestList;

public class InterstitialAd {

    private boolean destroyed;

    public InterstitialAd(Activity activity, AdRequestList request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                request.reportLoadFailed(activity);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy(Activity activity) {
        destroyed = true;
    }
}
