/*
 * Creates and opens the player's database through one shared helper per application context, and
 * builds every table on first creation. Table names come from the DAO constants, except incexc,
 * which FolderProvider names with the same literal.
 */
package musicplayer.s9music.mp3player.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player's own database: the saved queue and shuffle history, recent history, search history,
 * play counts and the scan folders ({@code incexc}).
 */
public class MusicDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "musicdb.db";
    /**
     * Raising this number makes the framework call onUpgrade, which as written leaves existing
     * tables unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static MusicDatabaseHelper instance;

    private final Context appContext;

    private MusicDatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * One helper per application context. A new application (as each Robolectric test has) gets a
     * new helper, so a helper never outlives the files of its application.
     */
    public static synchronized MusicDatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity, so only a different application object replaces the cached helper.
        if (instance == null || instance.appContext != appContext) {
            instance = new MusicDatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No sort column is stored; PlaybackDao orders queue rows by _id, so insertion order is
        // queue order.
        db.execSQL("CREATE TABLE " + PlaybackDao.QUEUE_TABLE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "trackid INTEGER NOT NULL, "
                + "sourceid INTEGER NOT NULL, "
                + "sourcetype INTEGER NOT NULL, "
                + "sourceposition INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + PlaybackDao.HISTORY_TABLE + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "position INTEGER NOT NULL)");
        // The UNIQUE songid lets CONFLICT_REPLACE drop a replayed song's old row and insert it
        // with a higher AUTOINCREMENT _id, which moves it to the top.
        db.execSQL("CREATE TABLE " + RecentHistoryDao.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "songid INTEGER NOT NULL UNIQUE, "
                + "timeplayed INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + SearchHistoryDao.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "searchstring TEXT NOT NULL UNIQUE, "
                + "timesearched INTEGER NOT NULL)");
        // With songid as primary key each song has one row, which the update-then-insert in
        // SongPlayCountDao relies on.
        db.execSQL("CREATE TABLE " + SongPlayCountDao.TABLE + " ("
                + "songid INTEGER PRIMARY KEY, "
                + "playcount INTEGER NOT NULL)");
        // The UNIQUE path makes FolderProvider's CONFLICT_IGNORE insert skip a folder that is
        // already stored.
        db.execSQL("CREATE TABLE incexc ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "path TEXT UNIQUE, "
                + "type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
