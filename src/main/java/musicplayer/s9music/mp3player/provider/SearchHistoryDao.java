package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Past searches, one row per search string; the latest has the highest {@code _id}.
 */
public class SearchHistoryDao {

    static final String TABLE = "searchhistory";

    private static final SearchHistoryDao INSTANCE = new SearchHistoryDao();

    public static SearchHistoryDao getInstance() {
        return INSTANCE;
    }

    /**
     * Most recent first; a null limit returns every row.
     */
    public Cursor query(SQLiteDatabase db, String limit) {
        return db.query(TABLE, null, null, null, null, null, "_id DESC", limit);
    }

    /**
     * Stores the search as the latest; a repeated search replaces its old row, so it moves to the
     * top. Returns the new row id, or -1 for a null string or on failure.
     */
    public long insert(SQLiteDatabase db, String searchString) {
        if (searchString == null) {
            return -1;
        }
        ContentValues values = new ContentValues(2);
        values.put("searchstring", searchString);
        values.put("timesearched", System.currentTimeMillis());
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
