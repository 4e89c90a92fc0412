package musicplayer.s9music.mp3player.ads;

import android.app.Activity;

import com.zjsoft.baseadlib.ads.AdRequestList;

/**
 * Builds the ad requests. The ad service is not rebuilt, so there are no ad sources to choose
 * between: the listener's request list is handed on as it is.
 */
public class AdFactory {

    public static AdRequestList getInterstitialRequest(Activity activity, AdRequestList requestList) {
        return requestList;
    }
}
