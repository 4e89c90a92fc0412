/*
 * Checks MusicRepository's Rx streams against a seeded media store and the scan folders saved
 * through FolderProvider: track folders grouped from song paths, songs filtered by a predicate,
 * and the stored folder list. The repository is a singleton, so it is released before and after
 * each test to keep cached results from leaking between tests. blockingFirst with a default waits
 * for the first emission and returns the default if the stream completes without one.
 */
package musicplayer.s9music.mp3player.data;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import musicplayer.s9music.mp3player.MediaStoreFixture;
import musicplayer.s9music.mp3player.models.ScanFolder;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.models.folder.MediaFolder;
import musicplayer.s9music.mp3player.provider.FolderProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicRepositoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MediaStoreFixture.register();
        // Clears whatever the singleton holds from earlier tests before this one seeds the store.
        MusicRepository.getInstance().release();
    }

    @After
    public void tearDown() {
        MusicRepository.getInstance().release();
    }

    /**
     * Reduces folders to their paths so whole lists can be compared in order.
     */
    private static List<String> paths(List<ScanFolder> folders) {
        List<String> paths = new ArrayList<>();
        for (ScanFolder folder : folders) {
            paths.add(folder.path);
        }
        return paths;
    }

    @Test
    public void trackFoldersComeFromTheMediaStoreWithTheirSongCounts() {
        MediaStoreFixture.addSong(context, "/music/rock/a.mp3", "A", "Band", "First", 1, 200_000, 4_000_000);
        MediaStoreFixture.addSong(context, "/music/rock/b.mp3", "B", "Band", "First", 1, 180_000, 3_000_000);
        MediaStoreFixture.addSong(context, "/music/jazz/c.flac", "C", "Trio", "Second", 2, 300_000, 30_000_000);

        // Songs are grouped by their parent directory: a.mp3 and b.mp3 share /music/rock, so it
        // counts 2.
        List<MediaFolder> folders = MusicRepository.getInstance().getTracks().blockingFirst(Collections.emptyList());

        assertEquals(2, folders.size());
        // /music/jazz comes first although rock's songs were added first.
        assertEquals("/music/jazz", folders.get(0).path);
        // A folder's name is the last segment of its path.
        assertEquals("jazz", folders.get(0).name);
        assertEquals(1, folders.get(0).songCount);
        assertEquals("/music/rock", folders.get(1).path);
        assertEquals(2, folders.get(1).songCount);
    }

    @Test
    public void anEmptyLibraryHasNoFoldersAndNoSongs() {
        // A scan folder is stored although the media store holds no songs.
        FolderProvider.getInstance().updateFolders(context, Arrays.asList("/music/empty"), Collections.emptyList());

        assertTrue(MusicRepository.getInstance().getTracks().blockingFirst(null).isEmpty());
        assertTrue(MusicRepository.getInstance().getSongsWhere(song -> true).blockingFirst(null).isEmpty());
        // Stored scan folders are listed even when the library is empty.
        assertEquals(Arrays.asList("/music/empty"), paths(MusicRepository.getInstance().getFolders().blockingFirst(null)));
    }

    @Test
    public void songsWhereMatchesOnTheLoadedSongs() {
        long id = MediaStoreFixture.addSong(context, "/music/rock/a.mp3", "A", "Band", "First", 1, 200_000, 4_000_000);
        MediaStoreFixture.addSong(context, "/music/rock/b.mp3", "B", "Band", "First", 1, 180_000, 3_000_000);

        // The predicate keeps only the song whose id matches the first insert.
        List<Song> songs = MusicRepository.getInstance().getSongsWhere(s -> s.songId == id).blockingFirst(null);

        assertEquals(1, songs.size());
        assertEquals("A", songs.get(0).title);
    }

    @Test
    public void storedScanFoldersFollowInsertsAndDeletes() {
        FolderProvider provider = FolderProvider.getInstance();
        provider.updateFolders(context, Arrays.asList("/a", "/b"), Collections.emptyList());
        List<ScanFolder> stored = provider.getFolders(context);

        // With stored {/a, /b} and picked {/b, /c}: /c is inserted and /a deleted.
        provider.updateFolders(context, Arrays.asList("/c"), Collections.singletonList(stored.get(0)));

        // /a was removed and /c added, leaving /b and /c in this order.
        assertEquals(Arrays.asList("/b", "/c"), paths(MusicRepository.getInstance().getFolders().blockingFirst(null)));
    }
}
