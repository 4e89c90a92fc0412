package musicplayer.s9music.mp3player.lastfmapi.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * A signed-in Last.fm user: the user name and the session key the scrobble API takes. It is kept
 * in the "lastfm_session" preferences.
 */
public class LastfmUserSession {

    private static final String PREFS_NAME = "lastfm_session";
    private static final String KEY_NAME = "name";
    private static final String KEY_SESSION = "key";

    public final String name;
    public final String key;

    public LastfmUserSession(String name, String key) {
        this.name = name;
        this.key = key;
    }

    /**
     * The saved session, or null when no user has signed in.
     */
    public static LastfmUserSession getSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY_SESSION, null);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return new LastfmUserSession(prefs.getString(KEY_NAME, null), key);
    }
}
