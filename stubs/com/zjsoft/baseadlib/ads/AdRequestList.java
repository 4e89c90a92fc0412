// Stand-in for the zjsoft ad SDK's AdRequestList (com.zjsoft.baseadlib.ads). The ad service is not rebuilt: a
// request never finds an ad; it only tells its listener that loading failed.
package com.zjsoft.baseadlib.ads;

import android.content.Context;

import com.zjsoft.baseadlib.ads.listener.InterstitialAdListener;

public class AdRequestList {

    private final InterstitialAdListener listener;

    public AdRequestList(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener that no ad loaded (used by the ad types when they start loading). */
    public void reportLoadFailed(Context context) {
        listener.onAdLoadFailed(context, new AdError("No ad service: ads are not loaded in this build"));
    }
}
