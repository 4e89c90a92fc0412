package musicplayer.s9music.mp3player.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Adds songs to a media-store playlist, and tells the screens that a playlist's songs changed, with
 * the broadcast the service sends for it.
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

    /**
     * Each song becomes a member with the next play order after the playlist's last one. Gives the
     * number of songs added.
     */
    public static int addSongs(Context context, long playlistId, long[] songIds) {
        if (songIds.length == 0) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int nextOrder = 0;
        try (Cursor cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                nextOrder = Math.max(nextOrder, cursor.getInt(0) + 1);
            }
        }
        ContentValues[] rows = new ContentValues[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songIds[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, nextOrder + i);
        }
        return resolver.bulkInsert(members, rows);
    }
}
