/*
 * Answers library queries from one cached song list. loadSongs fills it from QueryHelper on first
 * use under the instance lock, and later calls reuse it until release clears it. Each public query
 * is an Observable.fromCallable, so nothing is read until something subscribes, and the read runs
 * on whatever scheduler the subscriber chooses. getFolders bypasses the cache and asks
 * FolderProvider on every subscription.
 */
package musicplayer.s9music.mp3player.data;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import io.reactivex.Observable;
import musicplayer.s9music.mp3player.models.ScanFolder;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.models.folder.MediaFolder;
import musicplayer.s9music.mp3player.provider.FolderProvider;
import musicplayer.s9music.mp3player.utils.AppContextHolder;

/**
 * The music library as read from the media store. The songs are loaded once and kept until
 * release().
 */
public class MusicRepository {
    private static final MusicRepository INSTANCE = new MusicRepository();

    private List<Song> songs;

    public static MusicRepository getInstance() {
        return INSTANCE;
    }

    /**
     * The folders that hold the library's songs, by path, each with its song count.
     */
    public Observable<List<MediaFolder>> getTracks() {
        return Observable.fromCallable(() -> {
            // A TreeMap returns the folders sorted by path string, so the result comes out in a
            // stable order.
            Map<String, Integer> counts = new TreeMap<>();
            for (Song song : loadSongs()) {
                String folder = new File(song.path).getParent();
                // getParent is null for a path with no directory part, and such songs are left out
                // of every folder.
                if (folder != null) {
                    // Counts songs per directory; for example, three songs under /music/a give the
                    // entry /music/a → 3.
                    counts.merge(folder, 1, Integer::sum);
                }
            }
            List<MediaFolder> folders = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                // The display name is the last path segment, so /music/a is shown as a.
                folders.add(new MediaFolder(entry.getKey(), new File(entry.getKey()).getName(), entry.getValue()));
            }
            return folders;
        });
    }

    /**
     * The stored scan folders.
     */
    public Observable<List<ScanFolder>> getFolders() {
        return Observable.fromCallable(() -> FolderProvider.getInstance().getFolders(context()));
    }

    public Observable<List<Song>> getSongsWhere(Predicate<Song> condition) {
        return Observable.fromCallable(() -> {
            // A new list on each call, although the Song objects in it are the ones shared with
            // the cache.
            List<Song> matches = new ArrayList<>();
            for (Song song : loadSongs()) {
                if (condition.test(song)) {
                    matches.add(song);
                }
            }
            return matches;
        });
    }

    public synchronized void release() {
        // The next query after this reloads the whole library from the media store.
        songs = null;
    }

    /**
     * Synchronized so that two first subscribers on different threads run the query only once; the
     * second one waits and then gets the filled list.
     */
    private synchronized List<Song> loadSongs() {
        if (songs == null) {
            songs = QueryHelper.loadSongs(context(), Song::new, Song.buildQuery());
        }
        return songs;
    }

    private static Context context() {
        return AppContextHolder.getInstance().getContext();
    }
}
