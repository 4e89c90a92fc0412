package musicplayer.s9music.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage events and screens, written to the log; no analytics service is used.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public static void logScreen(Context context, String screen) {
        Log.i(TAG, "screen: " + screen);
    }
}
