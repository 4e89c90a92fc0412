package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recently played songs, one row per song; the last played has the highest {@code _id}.
 */
public class RecentHistoryDao {

    static final String TABLE = "recenthistory";

    private static final RecentHistoryDao INSTANCE = new RecentHistoryDao();

    public static RecentHistoryDao getInstance() {
        return INSTANCE;
    }

    /**
     * Records the song as played now. A negative id is no song and is ignored.
     */
    public void addTrack(Context context, long trackId) {
        if (trackId < 0) {
            return;
        }
        insert(MusicDatabaseHelper.getInstance(context).getWritableDatabase(), trackId);
    }

    /**
     * Most recent first; a null limit returns every row.
     */
    public Cursor query(SQLiteDatabase db, String limit) {
        return db.query(TABLE, null, null, null, null, null, "_id DESC", limit);
    }

    /**
     * Records the song as played now. A song already there is replaced by a new row, so it moves
     * to the top instead of appearing twice.
     */
    public void insert(SQLiteDatabase db, long id) {
        ContentValues values = new ContentValues(2);
        values.put("songid", id);
        values.put("timeplayed", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll(SQLiteDatabase db) {
        return db.delete(TABLE, "1", null);
    }

    /**
     * Removes the song with this song id.
     */
    public int deleteById(SQLiteDatabase db, String id) {
        return db.delete(TABLE, "songid = ?", new String[]{id});
    }
}
