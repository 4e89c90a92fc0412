/*
 * Registers a content provider under the "media" authority and inserts audio rows into it through
 * the app's ContentResolver, returning each new row's id.
 */
package musicplayer.s9music.mp3player;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import host.media.MediaStoreProvider;

/**
 * Does the host's part for tests: registers the media store stand-in and puts songs in it.
 */
public final class MediaStoreFixture {

    private MediaStoreFixture() {
    }

    public static void register() {
        // Must run before addSong, whose insert resolves the external audio URI through the
        // provider registered here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static long addSong(Context context, String path, String title, String artist, String album,
                               long albumId, int durationMs, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // The artist id is the low 16 bits of the name's hash, so songs by the same artist share
        // an id.
        values.put(MediaStore.Audio.Media.ARTIST_ID, artist.hashCode() & 0xffff);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.TRACK, 1);
        values.put(MediaStore.Audio.Media.SIZE, size);
        // Every row is flagged as music and given track number 1.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return Long.parseLong(uri.getLastPathSegment());
    }
}
