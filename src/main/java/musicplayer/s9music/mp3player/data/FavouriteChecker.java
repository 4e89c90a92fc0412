package musicplayer.s9music.mp3player.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import musicplayer.s9music.mp3player.helpers.PlaylistUpdater;

/**
 * The favourite songs: one playlist in the media store, found by its fixed name and created the
 * first time it is asked for.
 */
public class FavouriteChecker {
    private static final String PLAYLIST_NAME = "Favourites";

    /**
     * The favourites playlist's id, created when missing; -1 when the media store refuses it.
     */
    public static long getCurrentPlaylistId(Context context) {
        long id = findPlaylist(context);
        if (id != -1) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, PLAYLIST_NAME);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public static boolean isFavourite(Context context, long audioId) {
        long playlistId = findPlaylist(context);
        return playlistId != -1 && exists(context.getContentResolver(), members(playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
    }

    /**
     * Adds the song at the end of the favourites and gives the number of rows added: 0 for an id
     * that is no song in the media store.
     */
    public static int addFavourite(Context context, long audioId) {
        ContentResolver resolver = context.getContentResolver();
        if (!exists(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, audioId)) {
            return 0;
        }
        long playlistId = getCurrentPlaylistId(context);
        if (playlistId == -1) {
            return 0;
        }
        return PlaylistUpdater.addSongs(context, playlistId, new long[]{audioId});
    }

    /**
     * The number of rows removed from the favourites.
     */
    public static int removeFavourite(Context context, long audioId) {
        long playlistId = findPlaylist(context);
        if (playlistId == -1) {
            return 0;
        }
        return context.getContentResolver().delete(members(playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(audioId)});
    }

    private static long findPlaylist(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{PLAYLIST_NAME}, MediaStore.Audio.Playlists._ID)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    private static Uri members(long playlistId) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
    }

    private static boolean exists(ContentResolver resolver, Uri uri, String column, long id) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, column + " = ?",
                new String[]{String.valueOf(id)}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
