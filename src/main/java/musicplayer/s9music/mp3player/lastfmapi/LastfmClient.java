/*
 * Sends a track.scrobble request for the saved Last.fm session. get lazily creates one shared
 * client that holds the application context. scrobble reads the session and the API address on the
 * caller's thread, builds a form-encoded body and queues post on BackgroundExecutor. post writes
 * the body, reads the status code and logs the outcome. Failures are only logged, never retried.
 */
package musicplayer.s9music.mp3player.lastfmapi;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import musicplayer.s9music.mp3player.lastfmapi.models.LastfmUserSession;
import musicplayer.s9music.mp3player.lastfmapi.models.ScrobbleQuery;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;

/**
 * Sends scrobbles to the Last.fm API for the signed-in user. The API's address is the setting
 * "lastfm_api_url" and defaults to the public one. Each request runs off the calling thread.
 */
public class LastfmClient {

    private static final String TAG = "LastfmClient";

    public static final String API_URL_KEY = "lastfm_api_url";
    public static final String DEFAULT_API_URL = "https://ws.audioscrobbler.com/2.0/";

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase waits at most
     * 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private static LastfmClient instance;

    private final Context context;

    private LastfmClient(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two first calls made at once still create one client; a later call's
     * context is ignored.
     */
    public static synchronized LastfmClient get(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared client does not hold on to an
            // activity.
            instance = new LastfmClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts the scrobble as the signed-in user. Nothing is sent while no user is signed in.
     */
    public void scrobble(ScrobbleQuery query) {
        final LastfmUserSession session = LastfmUserSession.getSession(context);
        if (session == null) {
            return;
        }
        // Read on every call, so a changed address applies to the next scrobble; the address and
        // session are captured before the task is queued.
        final String apiUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(API_URL_KEY, DEFAULT_API_URL);
        // Text values go through encode (for example "AC/DC" becomes "AC%2FDC", and a space
        // becomes "+"); the timestamp is a number and needs none.
        BackgroundExecutor.submit(() -> post(apiUrl, "method=track.scrobble"
                + "&artist=" + encode(query.artist)
                + "&track=" + encode(query.track)
                + "&timestamp=" + query.timestamp
                + "&sk=" + encode(session.key)
                + "&format=json"));
    }

    private static void post(String apiUrl, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Asking for the code sends the request; the reply body is not parsed, so a refusal is
            // known only from the status.
            int code = connection.getResponseCode();
            // From 400 up, getInputStream would throw, so the error stream is taken, which can be
            // null and is checked before closing.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            if (code >= 400) {
                Log.w(TAG, "Scrobble refused: HTTP " + code);
            }
        } catch (IOException e) {
            // Covers timeouts and unreachable hosts; this scrobble is then lost.
            Log.w(TAG, "Scrobble not sent", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A null value is sent as an empty field; every Java platform supports UTF-8, so the catch is
     * not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
