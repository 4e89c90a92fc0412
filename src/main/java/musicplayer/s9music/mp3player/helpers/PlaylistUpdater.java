package musicplayer.s9music.mp3player.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens that a playlist's songs changed, with the broadcast the service sends for it.
 */
public class PlaylistUpdater {
    private static final String PLAYLIST_CHANGED = "musicplayer.s9music.mp3player.playlistchanged";

    /**
     * The broadcast names no playlist, so every open playlist view reloads; it carries no playback
     * extras, so the widgets leave it to the next playback broadcast.
     */
    public static void update(Context context, long playlistId) {
        context.sendBroadcast(new Intent(PLAYLIST_CHANGED));
    }
}
