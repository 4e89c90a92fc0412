package musicplayer.s9music.mp3player.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import musicplayer.s9music.mp3player.data.QueryHelper;
import musicplayer.s9music.mp3player.models.QueryBuilder;
import musicplayer.s9music.mp3player.models.Song;

public class SongLoader {
    /**
     * Ids per media-store query, below SQLite's limit on bound arguments.
     */
    private static final int IDS_PER_QUERY = 500;

    /**
     * The media store's song with this id, read with Song's projection; an empty Song when there
     * is none.
     */
    public static Song getSongForId(Context context, long id) {
        return getSongsForIds(context, new long[]{id}).get(0);
    }

    /**
     * The songs of the ids, in the ids' order. An id the media store does not have gets an empty
     * song, so that each song's index stays its id's index.
     */
    public static List<Song> getSongsForIds(Context context, long[] ids) {
        Map<Long, Song> byId = new HashMap<>();
        for (int start = 0; start < ids.length; start += IDS_PER_QUERY) {
            long[] part = Arrays.copyOfRange(ids, start, Math.min(ids.length, start + IDS_PER_QUERY));
            StringBuilder selection = new StringBuilder("_id IN (");
            String[] args = new String[part.length];
            for (int i = 0; i < part.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args[i] = Long.toString(part[i]);
            }
            selection.append(")");
            QueryBuilder query = new QueryBuilder.Builder()
                    .setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    .setProjection(Song.getProjection())
                    .setSelection(selection.toString())
                    .setSelectionArgs(args)
                    .build();
            for (Song song : QueryHelper.loadSongs(context, Song::new, query)) {
                byId.put(song.songId, song);
            }
        }
        List<Song> songs = new ArrayList<>(ids.length);
        for (long id : ids) {
            Song song = byId.get(id);
            songs.add(song != null ? song : new Song());
        }
        return songs;
    }
}
