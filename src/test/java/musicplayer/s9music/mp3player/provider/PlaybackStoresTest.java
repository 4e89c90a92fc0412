/*
 * Checks the database-backed stores behind playback: PlaybackDao's saved queue and shuffle
 * history, SongPlayCountDao's per-song play counts and RecentHistoryDao's recent songs, the last
 * two read back through MusicDatabaseHelper's readable database. It also checks that the content
 * provider answers nothing for URIs under MusicContract's authority.
 */
package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import musicplayer.s9music.mp3player.helpers.MusicPlaybackTrack;
import musicplayer.s9music.mp3player.utils.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlaybackStoresTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static MusicPlaybackTrack track(long id, int position) {
        return new MusicPlaybackTrack(id, -1, AppUtils.SourceType.NA, position);
    }

    @Test
    public void queueAndShuffleHistoryComeBack() {
        // Ids 30, 10, 20 are not in sorted order, so the round trip shows the queue order is kept.
        ArrayList<MusicPlaybackTrack> queue = new ArrayList<>(Arrays.asList(track(30, 0), track(10, 1), track(20, 2)));
        PlaybackDao.getInstance().savePlaylist(context, queue, new LinkedList<>(Arrays.asList(2, 0)));

        assertEquals(queue, new ArrayList<>(PlaybackDao.getInstance().loadPlaylist(context)));
        // With a queue of 3, history entries 2 and 0 are both in range and come back in saved
        // order.
        assertEquals(Arrays.asList(2, 0), PlaybackDao.getInstance().loadShuffleHistory(context, 3));
    }

    @Test
    public void savingWithoutShuffleClearsHistoryAndHistoryIsBoundedByQueue() {
        PlaybackDao dao = PlaybackDao.getInstance();
        // With nothing saved, both loads return empty lists rather than failing.
        assertTrue(dao.loadPlaylist(context).isEmpty());
        assertTrue(dao.loadShuffleHistory(context, 5).isEmpty());

        dao.savePlaylist(context, new ArrayList<>(Arrays.asList(track(1, 0), track(2, 1))), new LinkedList<>(Arrays.asList(1, 4)));
        // With a queue of 2 the history entry 4 is out of range and dropped; 1 is kept.
        assertEquals(Arrays.asList(1), dao.loadShuffleHistory(context, 2));

        // Saving with a null history clears the stored one.
        dao.savePlaylist(context, new ArrayList<>(Arrays.asList(track(1, 0))), null);
        assertTrue(dao.loadShuffleHistory(context, 1).isEmpty());
    }

    @Test
    public void aSongPlayedTwiceCountsTwo() {
        SongPlayCountDao dao = SongPlayCountDao.getInstance();
        dao.increasePlayCount(context, 42);
        dao.increasePlayCount(context, 42);
        // The id -1 leaves no row, so only song 42 is counted.
        dao.increasePlayCount(context, -1);

        try (Cursor cursor = dao.query(MusicDatabaseHelper.getInstance(context).getReadableDatabase(), 0)) {
            // Two plays of 42 share one row whose count is 2.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(42, cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("playcount")));
        }
    }

    @Test
    public void recentHistoryKeepsEachSongOnceMostRecentFirst() {
        RecentHistoryDao dao = RecentHistoryDao.getInstance();
        dao.addTrack(context, 5);
        dao.addTrack(context, 6);
        // Adding 5 again keeps a single row for it and moves it ahead of 6.
        dao.addTrack(context, 5);

        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = dao.query(MusicDatabaseHelper.getInstance(context).getReadableDatabase(), null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow("songid")));
            }
        }
        assertEquals(Arrays.asList(5L, 6L), ids);
    }

    /**
     * The manifest registers the provider under MusicContract's authority, but its URI matcher is
     * built with a hidden (empty) authority, so those URIs match nothing: queries answer null and
     * inserts are refused.
     */
    @Test
    public void providerUrisUnderItsAuthorityMatchNothing() {
        Uri queue = MusicContract.PlaybackQueue.CONTENT_URI;

        // The unmatched URI makes the query return null rather than an empty cursor.
        assertNull(context.getContentResolver().query(queue, null, null, null, null));
        try {
            context.getContentResolver().insert(queue, new ContentValues());
            fail("insert should be refused");
        } catch (IllegalArgumentException expected) {
            // Unsupported URI
        }
    }
}
