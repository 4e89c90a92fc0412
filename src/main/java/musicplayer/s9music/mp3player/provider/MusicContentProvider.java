/*
 * Routes content URIs for recent history, search history, the playback queue and playback history,
 * song play counts and an include/exclude table to DAO singletons or to direct SQLite calls on the
 * database from MusicDatabaseHelper. Each request is matched once against a static UriMatcher, and
 * the returned code selects the table and operation. Writes notify observers of the affected URI
 * unless the calling thread is inside applyBatch. applyBatch wraps all its operations in one
 * transaction, suppresses the per-operation notifications through a thread-local flag, and sends a
 * single notification on the root content URI after success.
 */
package musicplayer.s9music.mp3player.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * A content provider that provides access to the music player's history, queue,
 * play count and include/exclude data.
 */
public class MusicContentProvider extends ContentProvider {

    /**
     * Built once when the class loads. match() returns one of the codes below, or -1 for any other
     * path, which reaches no case in query or getType and reaches the throwing default in insert,
     * delete and update.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Codes are grouped by hundreds per table, and the +1 variant of a code matches the same path
     * with a trailing numeric id segment.
     */
    private static final int RECENT_HISTORY = 100;
    private static final int RECENT_HISTORY_BY_ID = 101;

    private static final int SEARCH_HISTORY = 200;

    private static final int PLAYBACK_QUEUE = 300;

    private static final int PLAYBACK_HISTORY = 400;

    private static final int SONG_PLAY_COUNT = 500;
    private static final int SONG_PLAY_COUNT_BY_ID = 501;

    private static final int INCLUDE_EXCLUDE = 601;
    private static final int INCLUDE_EXCLUDE_BY_ID = 602;


    /**
     * Set only while applyBatch runs on the calling thread. The insert, delete and update calls
     * made by super.applyBatch on that same thread see the flag and skip their own notifyChange,
     * while other threads are unaffected.
     */
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<>();

    /**
     * Assigned in onCreate, and every query, insert, delete and update call dereferences it.
     */
    private MusicDatabaseHelper dbHelper;

    /**
     * The "#" patterns accept only digits, so "recenthistory/42" matches RECENT_HISTORY_BY_ID
     * while "recenthistory/abc" matches nothing.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("",
                "recenthistory",
                RECENT_HISTORY);
        matcher.addURI("",
                "recenthistory/#",
                RECENT_HISTORY_BY_ID);

        matcher.addURI("",
                "searchhistory",
                SEARCH_HISTORY);

        matcher.addURI("",
                "playbackqueue",
                PLAYBACK_QUEUE);

        matcher.addURI("",
                "playbackhistory",
                PLAYBACK_HISTORY);

        matcher.addURI("",
                "songplaycount",
                SONG_PLAY_COUNT);
        matcher.addURI("",
                "songplaycount/#",
                SONG_PLAY_COUNT_BY_ID);

        matcher.addURI("",
                "incexc",
                INCLUDE_EXCLUDE);
        matcher.addURI("",
                "incexc/#",
                INCLUDE_EXCLUDE_BY_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the shared helper is obtained here. Returning true reports to the framework that
        // the provider loaded.
        dbHelper = MusicDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Stays null for any code without a case, including the _BY_ID codes, so callers receive a
        // null cursor for those URIs.
        Cursor cursor = null;

        switch (URI_MATCHER.match(uri)) {

            case RECENT_HISTORY:
                cursor = RecentHistoryDao.getInstance().query(
                        dbHelper.getReadableDatabase(), null);
                break;

            case SEARCH_HISTORY:
                // The id taken from the URI is passed to the DAO as a string only when it is
                // positive. Zero or a negative id is passed as null instead.
                int id = MusicContract.getIdFromUri(uri);
                cursor = SearchHistoryDao.getInstance().query(
                        dbHelper.getWritableDatabase(), id > 0 ? "" + id : null);
                break;

            case PLAYBACK_QUEUE:
                // Of the caller's arguments, only this branch and the include/exclude branch
                // forward selection, selectionArgs and sortOrder. The other branches ignore them,
                // and only include/exclude also forwards the projection.
                cursor = PlaybackDao.getInstance().query(dbHelper.getReadableDatabase(),
                        selection, selectionArgs, sortOrder);
                break;

            case PLAYBACK_HISTORY:
                cursor = PlaybackDao.getInstance().queryHistory(dbHelper.getReadableDatabase());
                break;

            case SONG_PLAY_COUNT:
                // The id parsed from the URI goes to the DAO unchanged, with no positivity check
                // like the one in the search history branch.
                int songId = MusicContract.getIdFromUri(uri);
                cursor = SongPlayCountDao.getInstance()
                        .query(dbHelper.getReadableDatabase(), songId);
                break;

            case INCLUDE_EXCLUDE:
                // Queries the table directly, with no grouping or having clause.
                cursor = dbHelper.getReadableDatabase().query("incexc",
                        projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;

        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // Every matched type is a directory MIME type. The id-suffixed codes and unmatched URIs
        // leave this null.
        String contentType = null;
        switch (URI_MATCHER.match(uri)) {

            case RECENT_HISTORY:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.recent";
                break;

            case SEARCH_HISTORY:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.search_history";
                break;

            case PLAYBACK_QUEUE:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.playback_queue";
                break;

            case PLAYBACK_HISTORY:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.playback_history";
                break;

            case SONG_PLAY_COUNT:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.song_play_count";
                break;

            case INCLUDE_EXCLUDE:
                contentType = "vnd.android.cursor.dir/vnd.musicplayer.include_exclude";
                break;
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Stays null when a branch's precondition fails, such as a missing key or a -1 id, so
        // callers must check for null. Unmatched URIs throw instead.
        Uri returnUri = null;

        switch (URI_MATCHER.match(uri)) {

            case RECENT_HISTORY:
                // Without a "songid" value nothing is written and null is returned.
                if (values.containsKey("songid")) {
                    long id = values.getAsLong("songid");
                    RecentHistoryDao.getInstance().insert(
                            dbHelper.getWritableDatabase(), id);

                    // The returned URI carries the song id rather than a generated row id, so
                    // songid 42 yields the RecentHistory content URI ending in "/42".
                    returnUri = MusicContract.appendPath(MusicContract.RecentHistory.CONTENT_URI, "" + id);

                    // Let any observers know the change.
                    if (!isInBatch()) {
                        getContext().getContentResolver().notifyChange(returnUri, null);
                    }
                }
                break;

            case SEARCH_HISTORY:
                if (values.containsKey("searchstring")) {

                    // A -1 result from the DAO skips both the return URI and the notification.
                    long id = SearchHistoryDao.getInstance().insert(
                            dbHelper.getWritableDatabase(), values.getAsString("searchstring"));
                    if (id != -1) {
                        returnUri = Uri.withAppendedPath(MusicContract.SearchHistory.CONTENT_URI, "" + id);

                        // Let any observers know the change.
                        if (!isInBatch()) {
                            getContext().getContentResolver().notifyChange(returnUri, null);
                        }
                    }
                }

                break;

            case PLAYBACK_QUEUE:
                // The caller's values are handed to the DAO as they are.
                long id = PlaybackDao.getInstance().insert(
                        dbHelper.getWritableDatabase(), values);
                if (id != -1) {
                    returnUri = Uri.withAppendedPath(MusicContract.PlaybackQueue.CONTENT_URI, "" + id);

                    // Let any observers know the change.
                    if (!isInBatch()) {
                        getContext().getContentResolver().notifyChange(returnUri, null);
                    }
                }
                break;

            case PLAYBACK_HISTORY:
                long historyId = PlaybackDao.getInstance().insertHistory(
                        dbHelper.getWritableDatabase(), values);
                if (historyId != -1) {
                    returnUri = Uri.withAppendedPath(MusicContract.PlaybackHistory.CONTENT_URI, "" + historyId);

                    // Let any observers know the change.
                    if (!isInBatch()) {
                        getContext().getContentResolver().notifyChange(returnUri, null);
                    }
                }
                break;

            case INCLUDE_EXCLUDE:
                long id3 = dbHelper.getWritableDatabase().insert("incexc",
                            null, values);


                // Tests for a result greater than 0 rather than for != -1, so a row id of 0 would
                // also produce a null result.
                if (id3 > 0) {
                    returnUri = Uri.withAppendedPath(MusicContract.IncludeExclude.CONTENT_URI, "" + id3);

                    // Let any observers know the change.
                    if (!isInBatch()) {
                        Log.e("MusicContentProvider", "Notify include/exclude change");
                        // Unlike the other inserts, this notifies the provider's root URI rather
                        // than the new row's URI.
                        getContext().getContentResolver().notifyChange(MusicContract.CONTENT_URI, null);
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Every matched branch overwrites this value, and the default case throws, so -1 is never
        // returned.
        int rows = -1;

        switch (URI_MATCHER.match(uri)) {

            case RECENT_HISTORY:
                rows = RecentHistoryDao.getInstance().deleteAll(dbHelper.getWritableDatabase());
                break;

            case RECENT_HISTORY_BY_ID:
                // The id is passed to the DAO as the raw last path segment string.
                rows = RecentHistoryDao.getInstance().deleteById(dbHelper.getWritableDatabase(),
                        MusicContract.getLastSegment(uri));
                break;

            case PLAYBACK_QUEUE:
                rows = PlaybackDao.getInstance().deleteQueue(dbHelper.getWritableDatabase());
                break;
            case PLAYBACK_HISTORY:
                rows = PlaybackDao.getInstance().deleteHistory(dbHelper.getWritableDatabase());
                break;

            case SONG_PLAY_COUNT:
                rows = SongPlayCountDao.getInstance().deleteAll(dbHelper.getWritableDatabase());
                break;
            case SONG_PLAY_COUNT_BY_ID:
                rows = SongPlayCountDao.getInstance().deleteById(dbHelper.getWritableDatabase(),
                        MusicContract.getLastSegment(uri));
                break;

            case INCLUDE_EXCLUDE:
                rows = dbHelper.getWritableDatabase().delete("incexc",
                        selection, selectionArgs);
                break;
            case INCLUDE_EXCLUDE_BY_ID:
                rows = dbHelper.getWritableDatabase().delete("incexc",
                        "", new String[]{MusicContract.getLastSegment(uri)});
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);

        }

        // Let any observers know the change.
        if (rows > 0 && !isInBatch()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // Only SONG_PLAY_COUNT_BY_ID is supported. The values, selection and selectionArgs
        // parameters are not used.
        int rows = 0;

        switch (URI_MATCHER.match(uri)) {


            case SONG_PLAY_COUNT_BY_ID:

                // The "#" pattern guarantees that the segment contains only digits. Long.valueOf
                // can still throw NumberFormatException when a segment exceeds the long range, for
                // example an id 20 digits long.
                long songId = Long.valueOf(MusicContract.getLastSegment(uri));
                rows = SongPlayCountDao.getInstance().update(
                        dbHelper.getWritableDatabase(), songId, true);

                // Let any observers know the change.
                if (rows > 0 && !isInBatch()) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return rows;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation>
                                                      operations) throws OperationApplicationException {

        // The database is fetched, the flag is set and the transaction is begun before any
        // operation runs. As a result, every insert, delete or update that super.applyBatch
        // dispatches on this thread shares one transaction.
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        batchFlag.set(true);
        database.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update or delete for each operation.
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back the whole
            // batch.
            final ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            // This single notification on the root URI stands in for the per-row ones that
            // isInBatch suppressed.
            getContext().getContentResolver().notifyChange(MusicContract.CONTENT_URI, null);
            return results;
        } finally {
            // Runs even on failure, so later calls on a reused thread notify normally again.
            batchFlag.remove();
            database.endTransaction();
        }
    }

    /**
     * This is useful for bulk operations where we do not want to redundantly emit change
     * notifications for all of the uris involved.
     */
    private boolean isInBatch() {
        // get() returns null when the flag was never set on this thread, and the null check avoids
        // unboxing a null Boolean.
        return (batchFlag.get() != null) && batchFlag.get();
    }
}
