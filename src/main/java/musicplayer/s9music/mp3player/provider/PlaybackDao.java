package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import musicplayer.s9music.mp3player.helpers.MusicPlaybackTrack;
import musicplayer.s9music.mp3player.utils.AppUtils;

/**
 * The saved playing queue and shuffle history, both kept in insertion order (by {@code _id}).
 */
public class PlaybackDao {

    static final String QUEUE_TABLE = "playbackqueue";
    static final String HISTORY_TABLE = "playbackhistory";

    private static final PlaybackDao INSTANCE = new PlaybackDao();

    public static PlaybackDao getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the stored queue and shuffle history in one transaction. A null history clears the
     * stored one. The service hands its live queue from a background thread, so the queue is
     * copied to an array first and slots emptied meanwhile are skipped.
     */
    public void savePlaylist(Context context, List<MusicPlaybackTrack> tracks,
                             LinkedList<Integer> history) {
        MusicPlaybackTrack[] queue = tracks.toArray(new MusicPlaybackTrack[0]);
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            deleteQueue(db);
            for (MusicPlaybackTrack track : queue) {
                if (track == null) {
                    continue;
                }
                ContentValues values = new ContentValues(4);
                values.put("trackid", track.trackId);
                values.put("sourceid", track.sourceId);
                values.put("sourcetype", track.sourceType == null
                        ? AppUtils.SourceType.NA.id : track.sourceType.id);
                values.put("sourceposition", track.sourcePosition);
                insert(db, values);
            }
            deleteHistory(db);
            if (history != null) {
                for (Integer position : history) {
                    ContentValues values = new ContentValues(1);
                    values.put("position", position);
                    insertHistory(db, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<MusicPlaybackTrack> loadPlaylist(Context context) {
        ArrayList<MusicPlaybackTrack> tracks = new ArrayList<>();
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = query(db, null, null, null)) {
            int trackId = cursor.getColumnIndexOrThrow("trackid");
            int sourceId = cursor.getColumnIndexOrThrow("sourceid");
            int sourceType = cursor.getColumnIndexOrThrow("sourcetype");
            int sourcePosition = cursor.getColumnIndexOrThrow("sourceposition");
            while (cursor.moveToNext()) {
                tracks.add(new MusicPlaybackTrack(cursor.getLong(trackId), cursor.getLong(sourceId),
                        AppUtils.SourceType.fromId(cursor.getInt(sourceType)),
                        cursor.getInt(sourcePosition)));
            }
        }
        return tracks;
    }

    /**
     * The stored shuffle history in order, without positions outside [0, queueSize).
     */
    public LinkedList<Integer> loadShuffleHistory(Context context, int queueSize) {
        LinkedList<Integer> history = new LinkedList<>();
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = queryHistory(db)) {
            int column = cursor.getColumnIndexOrThrow("position");
            while (cursor.moveToNext()) {
                int position = cursor.getInt(column);
                if (position >= 0 && position < queueSize) {
                    history.add(position);
                }
            }
        }
        return history;
    }

    /**
     * Queue rows; without a sort order they come in queue order.
     */
    public Cursor query(SQLiteDatabase db, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(QUEUE_TABLE, null, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : "_id");
    }

    public Cursor queryHistory(SQLiteDatabase db) {
        return db.query(HISTORY_TABLE, null, null, null, null, null, "_id");
    }

    /**
     * Appends a queue row; returns its id, or -1 on failure.
     */
    public long insert(SQLiteDatabase db, ContentValues values) {
        return db.insert(QUEUE_TABLE, null, values);
    }

    /**
     * Appends a shuffle history row; returns its id, or -1 on failure.
     */
    public long insertHistory(SQLiteDatabase db, ContentValues values) {
        return db.insert(HISTORY_TABLE, null, values);
    }

    public int deleteQueue(SQLiteDatabase db) {
        return db.delete(QUEUE_TABLE, "1", null);
    }

    public int deleteHistory(SQLiteDatabase db) {
        return db.delete(HISTORY_TABLE, "1", null);
    }
}
