// Stand-in for the zjsoft ad SDK's InterstitialAdListener (com.zjsoft.baseadlib.ads.listener). The ad service is
// not rebuilt: of these, only onAdLoadFailed is ever called.
package com.zjsoft.baseadlib.ads.listener;

import android.content.Context;

import com.zjsoft.baseadlib.ads.AdError;

public interface InterstitialAdListener {

    void onAdLoaded(Context context);

    void onAdClosed(Context context);

    void onAdLoadFailed(Context context, AdError error);

    void onAdClicked(Context context);
}
