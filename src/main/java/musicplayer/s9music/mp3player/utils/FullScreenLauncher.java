/*
 * Builds the intents and fragments that open the player's screens: the main screen, the queue, the
 * now-playing activity, the style selector, and the now-playing fragment chosen by a style id.
 * Nothing is kept between calls; each method returns a new intent or fragment.
 */
package musicplayer.s9music.mp3player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.activities.NowPlayingActivity;
import musicplayer.s9music.mp3player.activities.PlayerStyleActivity;
import musicplayer.s9music.mp3player.activities.QueueActivity;
import musicplayer.s9music.mp3player.nowplaying.NowPlaying2Fragment;
import musicplayer.s9music.mp3player.nowplaying.NowPlaying3Fragment;
import musicplayer.s9music.mp3player.nowplaying.NowPlaying4Fragment;

/**
 * Where the player's screens are opened from.
 */
public class FullScreenLauncher {

    public static Intent getLaunchIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    public static Intent createPlayQueueIntent(Context context) {
        return new Intent(context, QueueActivity.class);
    }

    public static void launch(Activity activity, boolean animate) {
        activity.startActivity(new Intent(activity, NowPlayingActivity.class));
        if (!animate) {
            // Passing 0 for both animations after startActivity makes the new screen appear
            // without a transition, so this call has to come after the start.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The now-playing fragment of a style: "timber3", "timber4", or the default for any other.
     */
    public static android.support.v4.app.Fragment getFragment(String id) {
        // Switching on a null string throws a NullPointerException, so callers must pass a
        // non-null style id.
        switch (id) {
            case "timber3":
                return new NowPlaying3Fragment();
            case "timber4":
                return new NowPlaying4Fragment();
            default:
                return new NowPlaying2Fragment();
        }
    }

    /**
     * The one screen asked for by id is the now-playing style selector.
     */
    public static Intent createIntent(Context context, String id) {
        return new Intent(context, PlayerStyleActivity.class);
    }
}
