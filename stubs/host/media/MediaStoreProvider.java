// Host stand-in for Android's media store provider (authority "media"): it keeps only what callers insert
// (files and audio rows, genres, playlists, album art) in an app-private SQLite database and answers through SQL on it.
package host.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Serves, for any volume name ("external", "internal"):
 * {@code <vol>/audio/media[/#]} (the files rows with media_type 2), {@code <vol>/audio/media/#/genres},
 * {@code <vol>/file[/#]}, {@code <vol>/audio/albums[/#]} (derived from the audio rows, read-only),
 * {@code <vol>/audio/genres[/#]}, {@code <vol>/audio/genres/#/members}, {@code <vol>/audio/playlists[/#]},
 * {@code <vol>/audio/playlists/#/members[/#]}, {@code <vol>/audio/albumart[/#]} (# is the album id) and
 * {@code <vol>/fs_id}. Files rows are kept per volume; genres, playlists and album art are shared.
 * As on the host, the caller's selection is wrapped in parentheses after the URI's own condition.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String AUTHORITY = "media";

    /** The files table's columns besides _id. */
    private static final String[] FILE_COLUMNS = {
        "volume_name TEXT", "_data TEXT", "_size INTEGER", "_display_name TEXT", "bucket_display_name TEXT",
        "mime_type TEXT", "media_type INTEGER NOT NULL DEFAULT 0", "date_added INTEGER", "date_modified INTEGER",
        "title TEXT", "title_key TEXT", "artist TEXT", "artist_id INTEGER", "artist_key TEXT", "album TEXT",
        "album_id INTEGER", "album_key TEXT", "duration INTEGER", "track INTEGER", "year INTEGER",
        "is_music INTEGER NOT NULL DEFAULT 0"
    };

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int AUDIO_ID_GENRES = 3;
    private static final int FILES = 4;
    private static final int FILES_ID = 5;
    private static final int ALBUMS = 6;
    private static final int ALBUMS_ID = 7;
    private static final int GENRES = 8;
    private static final int GENRES_ID = 9;
    private static final int GENRE_MEMBERS = 10;
    private static final int PLAYLISTS = 11;
    private static final int PLAYLISTS_ID = 12;
    private static final int PLAYLIST_MEMBERS = 13;
    private static final int PLAYLIST_MEMBERS_ID = 14;
    private static final int ALBUMART = 15;
    private static final int ALBUMART_ID = 16;
    private static final int FS_ID = 17;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/media/#/genres", AUDIO_ID_GENRES);
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(AUTHORITY, "*/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart", ALBUMART);
        MATCHER.addURI(AUTHORITY, "*/audio/albumart/#", ALBUMART_ID);
        MATCHER.addURI(AUTHORITY, "*/fs_id", FS_ID);
    }

    /**
     * What a URI addresses: the table or view read, the table written (null when read-only), and the
     * condition the URI itself sets, with its arguments.
     */
    private record Target(int code, String volume, String read, String write, String where, String... args) {
    }

    private SQLiteOpenHelper helper;

    public MediaStoreProvider() {
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createSchema(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + String.join(", ", FILE_COLUMNS) + ")");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE audio_genres_map (audio_id INTEGER NOT NULL, genre_id INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER NOT NULL,"
                + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
        // The volume id, chosen once when the database is created: its creation time in seconds.
        db.execSQL("CREATE TABLE fs_id (fsid INTEGER NOT NULL)");
        db.execSQL("INSERT INTO fs_id (fsid) VALUES (?)", new Object[] {(int) (System.currentTimeMillis() / 1000)});

        db.execSQL("CREATE TRIGGER files_cleanup AFTER DELETE ON files BEGIN"
                + " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
                + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
        db.execSQL("CREATE TRIGGER genres_cleanup AFTER DELETE ON genres BEGIN"
                + " DELETE FROM audio_genres_map WHERE genre_id = old._id; END");
        db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");

        db.execSQL("CREATE VIEW album_info AS SELECT volume_name, album_id AS _id, album_id, album, album_key, artist,"
                + " artist_id, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear,"
                + " album_art._data AS album_art FROM files LEFT JOIN album_art USING (album_id)"
                + " WHERE media_type = 2 AND album_id IS NOT NULL GROUP BY volume_name, album_id");
        String fileColumns = Arrays.stream(FILE_COLUMNS)
                .map(column -> "files." + column.split(" ")[0])
                .collect(Collectors.joining(", "));
        db.execSQL("CREATE VIEW genre_members AS SELECT files._id AS _id, m.audio_id, m.genre_id, " + fileColumns
                + " FROM audio_genres_map m JOIN files ON files._id = m.audio_id");
        db.execSQL("CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order, "
                + fileColumns + " FROM audio_playlists_map m JOIN files ON files._id = m.audio_id");
    }

    private static Target target(Uri uri) {
        int code = MATCHER.match(uri);
        String[] seg = uri.getPathSegments().toArray(new String[0]);
        // Any first segment is taken as a volume name and gets files rows of its own, whereas the
        // platform's provider rejects a volume it does not know.
        String volume = seg.length > 0 ? seg[0] : null;
        switch (code) {
            case AUDIO:
                return new Target(code, volume, "files", "files", "volume_name = ? AND media_type = 2", volume);
            case AUDIO_ID:
                return new Target(code, volume, "files", "files", "volume_name = ? AND media_type = 2 AND _id = ?",
                        volume, seg[3]);
            case AUDIO_ID_GENRES:
                return new Target(code, volume, "genres JOIN audio_genres_map ON _id = genre_id", null,
                        "audio_id = ?", seg[3]);
            case FILES:
                return new Target(code, volume, "files", "files", "volume_name = ?", volume);
            case FILES_ID:
                return new Target(code, volume, "files", "files", "volume_name = ? AND _id = ?", volume, seg[2]);
            case ALBUMS:
                return new Target(code, volume, "album_info", null, "volume_name = ?", volume);
            case ALBUMS_ID:
                return new Target(code, volume, "album_info", null, "volume_name = ? AND _id = ?", volume, seg[3]);
            case GENRES:
                return new Target(code, volume, "genres", "genres", null);
            case GENRES_ID:
                return new Target(code, volume, "genres", "genres", "_id = ?", seg[3]);
            case GENRE_MEMBERS:
                return new Target(code, volume, "genre_members", "audio_genres_map", "genre_id = ?", seg[3]);
            case PLAYLISTS:
                return new Target(code, volume, "playlists", "playlists", null);
            case PLAYLISTS_ID:
                return new Target(code, volume, "playlists", "playlists", "_id = ?", seg[3]);
            case PLAYLIST_MEMBERS:
                return new Target(code, volume, "playlist_members", "audio_playlists_map", "playlist_id = ?", seg[3]);
            case PLAYLIST_MEMBERS_ID:
                return new Target(code, volume, "playlist_members", "audio_playlists_map",
                        "playlist_id = ? AND _id = ?", seg[3], seg[5]);
            case ALBUMART:
                return new Target(code, volume, "album_art", "album_art", null);
            case ALBUMART_ID:
                return new Target(code, volume, "album_art", "album_art", "album_id = ?", seg[3]);
            case FS_ID:
                return new Target(code, volume, "fs_id", null, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static SQLiteQueryBuilder builder(String table, String where) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        if (where != null) {
            builder.appendWhere(where);
        }
        return builder;
    }

    /** The URI's arguments first: its condition comes before the caller's selection in the statement. */
    private static String[] args(Target target, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) {
            return target.args();
        }
        String[] all = Arrays.copyOf(target.args(), target.args().length + selectionArgs.length);
        System.arraycopy(selectionArgs, 0, all, target.args().length, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        if (sortOrder == null && target.code() == PLAYLIST_MEMBERS) {
            sortOrder = "play_order";
        }
        Cursor cursor = builder(target.read(), target.where()).query(helper.getReadableDatabase(), projection,
                selection, args(target, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Target target = target(uri);
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis() / 1000;
        switch (target.code()) {
            case AUDIO:
                putIfAbsent(values, "media_type", 2);
                putIfAbsent(values, "is_music", 1);
                // an audio row is a files row
            case FILES:
                values.put("volume_name", target.volume());
                String path = values.getAsString("_data");
                if (path != null) {
                    File file = new File(path);
                    putIfAbsent(values, "_display_name", file.getName());
                    File parent = file.getParentFile();
                    putIfAbsent(values, "bucket_display_name", parent == null ? null : parent.getName());
                    if (file.isFile()) {
                        putIfAbsent(values, "_size", file.length());
                    }
                }
                putIfAbsent(values, "date_added", now);
                putIfAbsent(values, "date_modified", now);
                nameKeys(db, values);
                break;
            case GENRE_MEMBERS:
                values.put("genre_id", target.args()[0]);
                break;
            case PLAYLIST_MEMBERS:
                values.put("playlist_id", target.args()[0]);
                if (!values.containsKey("play_order")) {
                    values.put("play_order", DatabaseUtils.longForQuery(db, "SELECT ifnull(max(play_order) + 1, 0)"
                            + " FROM audio_playlists_map WHERE playlist_id = ?", target.args()));
                }
                break;
            case PLAYLISTS:
                putIfAbsent(values, "date_added", now);
                putIfAbsent(values, "date_modified", now);
                break;
            case GENRES:
            case ALBUMART:
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        // An album has one picture: a new one replaces the old.
        long id = db.insertWithOnConflict(target.write(), null, values,
                target.code() == ALBUMART ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
        if (id < 0) {
            return null;
        }
        notifyChange(target, uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target.write() == null) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues changed = new ContentValues(values);
        if (target.write().equals("files")) {
            nameKeys(db, changed);
        }
        int count = builder(target.write(), target.where()).update(db, changed, selection, args(target, selectionArgs));
        if (count > 0) {
            notifyChange(target, uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target.write() == null) {
            throw new UnsupportedOperationException("Cannot delete from " + uri);
        }
        int count = builder(target.write(), target.where()).delete(helper.getWritableDatabase(), selection,
                args(target, selectionArgs));
        if (count > 0) {
            notifyChange(target, uri);
        }
        return count;
    }

    /** Opens the file a row names: an album's art, or an audio or files row's _data. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int code = MATCHER.match(uri);
        if (code != ALBUMART_ID && code != AUDIO_ID && code != FILES_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String path;
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            path = cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        // Album art is served only from a stored _data path; the platform's provider can also
        // extract art embedded in the album's tracks when none is stored.
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No file for " + uri + (path == null ? "" : ": " + path));
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any URI here, while the platform's provider names directory
        // and item types for its audio, playlist and genre URIs.
        return null;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    /**
     * As on the host, a title, artist or album given by name gets its sort key, and an artist or album
     * also its id (one id per name), unless the caller gives the id.
     */
    private static void nameKeys(SQLiteDatabase db, ContentValues values) {
        for (String column : new String[] {"title", "artist", "album"}) {
            if (!values.containsKey(column)) {
                continue;
            }
            String name = values.getAsString(column);
            // The key is just the trimmed lower-case name; the platform's MediaStore.Audio.keyFor
            // also drops a leading article and punctuation and encodes the result as a collation
            // key.
            values.put(column + "_key", name == null ? null : name.trim().toLowerCase(Locale.ROOT));
            if (name != null && !column.equals("title") && !values.containsKey(column + "_id")) {
                String table = column + "s";
                ContentValues key = new ContentValues();
                key.put(column, name);
                db.insertWithOnConflict(table, null, key, SQLiteDatabase.CONFLICT_IGNORE);
                values.put(column + "_id", DatabaseUtils.longForQuery(db,
                        "SELECT _id FROM " + table + " WHERE " + column + " = ?", new String[] {name}));
            }
        }
    }

    private static void putIfAbsent(ContentValues values, String column, Object value) {
        if (!values.containsKey(column)) {
            if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else {
                values.put(column, (String) value);
            }
        }
    }

    /** The service watches the audio URI, so a change made through the files URI is told there too. */
    private void notifyChange(Target target, Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        if (target.code() == FILES || target.code() == FILES_ID) {
            resolver.notifyChange(Uri.parse("content://" + AUTHORITY + "/" + target.volume() + "/audio/media"), null);
        }
    }
}
