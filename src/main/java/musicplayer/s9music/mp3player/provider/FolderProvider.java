package musicplayer.s9music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.models.ScanFolder;

/**
 * The stored folders to scan, kept in the {@code incexc} table as included paths.
 */
public class FolderProvider {

    private static final String TABLE = "incexc";
    /** The {@code type} of a folder to scan (included). */
    private static final int TYPE_INCLUDE = 0;

    private static final FolderProvider INSTANCE = new FolderProvider();

    public static FolderProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Every stored folder, ordered by path.
     */
    public List<ScanFolder> getFolders(Context context) {
        List<ScanFolder> folders = new ArrayList<>();
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "path"}, null, null,
                null, null, "path")) {
            while (cursor.moveToNext()) {
                folders.add(new ScanFolder(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return folders;
    }

    /**
     * In one transaction stores each new path (a path already stored stays as it is) and
     * removes each given folder by its path.
     */
    public void updateFolders(Context context, List<String> toInsert, List<ScanFolder> toDelete) {
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (String path : toInsert) {
                ContentValues values = new ContentValues(2);
                values.put("path", path);
                values.put("type", TYPE_INCLUDE);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            for (ScanFolder folder : toDelete) {
                db.delete(TABLE, "path = ?", new String[]{folder.path});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
