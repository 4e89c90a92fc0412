package musicplayer.s9music.mp3player.provider;

import android.net.Uri;

/**
 * Authority, content uris and uri helpers of {@link MusicContentProvider}. Each nested
 * CONTENT_URI ends in the path the provider matches.
 */
public final class MusicContract {

    public static final String AUTHORITY = "musicplayer.s9music.mp3player.provider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private MusicContract() {
    }

    public static final class RecentHistory {
        public static final Uri CONTENT_URI = appendPath(MusicContract.CONTENT_URI, "recenthistory");
    }

    public static final class SearchHistory {
        public static final Uri CONTENT_URI = appendPath(MusicContract.CONTENT_URI, "searchhistory");
    }

    public static final class PlaybackQueue {
        public static final Uri CONTENT_URI = appendPath(MusicContract.CONTENT_URI, "playbackqueue");
    }

    public static final class PlaybackHistory {
        public static final Uri CONTENT_URI = appendPath(MusicContract.CONTENT_URI, "playbackhistory");
    }

    public static final class IncludeExclude {
        public static final Uri CONTENT_URI = appendPath(MusicContract.CONTENT_URI, "incexc");
    }

    /**
     * The number in the uri's last segment, or -1 when there is no last segment or it is not a
     * number (as for "searchhistory"). Never throws.
     */
    public static int getIdFromUri(Uri uri) {
        String segment = getLastSegment(uri);
        if (segment == null) {
            return -1;
        }
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static Uri appendPath(Uri uri, String path) {
        return Uri.withAppendedPath(uri, path);
    }

    /**
     * The uri's last path segment, or null when it has none.
     */
    public static String getLastSegment(Uri uri) {
        return uri == null ? null : uri.getLastPathSegment();
    }
}
