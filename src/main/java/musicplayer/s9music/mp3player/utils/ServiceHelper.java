package musicplayer.s9music.mp3player.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the widget services from a broadcast. The app targets SDK 25, so the system lets it start
 * a service in the background on every Android version; a start the system still refuses (a user's
 * background restriction) is logged and dropped, and the next broadcast draws the widget again.
 */
public class ServiceHelper {
    private static final String TAG = "ServiceHelper";
    private static final ServiceHelper INSTANCE = new ServiceHelper();

    public static ServiceHelper getInstance() {
        return INSTANCE;
    }

    public void startSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "cannot start " + intent.getComponent(), e);
        }
    }

    /**
     * Called on every exit of a widget service's work. A plainly started IntentService holds
     * nothing to let go of and stops itself once its queue is empty; stopping it here would drop
     * the updates still queued.
     */
    public void finish(Service service) {
    }
}
