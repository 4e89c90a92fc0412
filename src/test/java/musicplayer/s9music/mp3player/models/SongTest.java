/*
 * Builds a Song from one MatrixCursor row laid out by Song.getProjection() and checks the values
 * the constructor reads or derives from it: ids and artist, a track number, a bitrate from file
 * size and duration, and a lossless flag from the file extension.
 */
package musicplayer.s9music.mp3player.models;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    private static Song fromRow(String path, int duration, int track, long size) {
        MatrixCursor cursor = new MatrixCursor(Song.getProjection());
        // Column order follows the projection: id 7, path, title, 3, artist, album id 5, album,
        // then duration, track and size from the arguments.
        cursor.addRow(new Object[]{7L, path, "Title", 3L, "Artist", 5L, "Album", duration, track, size});
        cursor.moveToFirst();
        return new Song(cursor);
    }

    @Test
    public void cursorRowGivesTrackNumberBitrateAndLossless() {
        // Track 2005 yields track number 5; 10,000,000 bytes over 250 s is 10,000,000 × 8 / 250 =
        // 320,000 bit/s, a bitrate of 320.
        Song song = fromRow("/music/a/One.mp3", 250_000, 2005, 10_000_000L);

        assertEquals(7L, song.songId);
        assertEquals(5L, song.albumId);
        assertEquals("Artist", song.artist);
        assertEquals(5, song.trackNumber);
        assertEquals(320, song.bitrate);
        assertFalse(song.lossless);
        // The extension test ignores case: "FLAC" counts as lossless.
        assertTrue(fromRow("/music/a/Two.FLAC", 1000, 3, 100).lossless);
        // A path with no extension is not lossless.
        assertFalse(fromRow("/music/a/noextension", 1000, 3, 100).lossless);
    }

    @Test
    public void zeroDurationHasNoBitrate() {
        // A zero duration gives -1 instead of dividing by zero.
        assertEquals(-1, fromRow("/music/a/One.mp3", 0, 1, 4000).bitrate);
    }
}
