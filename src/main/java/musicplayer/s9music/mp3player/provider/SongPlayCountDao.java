package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * How often each song was played: one row per song ({@code songid}, {@code playcount}).
 */
public class SongPlayCountDao {

    static final String TABLE = "songplaycount";

    private static final SongPlayCountDao INSTANCE = new SongPlayCountDao();

    public static SongPlayCountDao getInstance() {
        return INSTANCE;
    }

    /**
     * Counts one more play of the song; its row starts at 1 on the first play. A negative id is
     * no song and is ignored.
     */
    public void increasePlayCount(Context context, long trackId) {
        if (trackId < 0) {
            return;
        }
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            if (update(db, trackId, true) == 0) {
                ContentValues values = new ContentValues(2);
                values.put("songid", trackId);
                values.put("playcount", 1);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The song's row when id > 0, else all rows, most played first.
     */
    public Cursor query(SQLiteDatabase db, int id) {
        if (id > 0) {
            return db.query(TABLE, null, "songid = ?", new String[]{String.valueOf(id)},
                    null, null, null);
        }
        return db.query(TABLE, null, null, null, null, null, "playcount DESC");
    }

    /**
     * Adds one play to the song's existing row (increment), or takes one away, never below 0.
     * Returns the rows changed, 0 when the song has no row.
     */
    public int update(SQLiteDatabase db, long songId, boolean increment) {
        SQLiteStatement statement = db.compileStatement(increment
                ? "UPDATE " + TABLE + " SET playcount = playcount + 1 WHERE songid = ?"
                : "UPDATE " + TABLE + " SET playcount = MAX(playcount - 1, 0) WHERE songid = ?");
        try {
            statement.bindLong(1, songId);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public int deleteAll(SQLiteDatabase db) {
        return db.delete(TABLE, "1", null);
    }

    public int deleteById(SQLiteDatabase db, String id) {
        return db.delete(TABLE, "songid = ?", new String[]{id});
    }
}
