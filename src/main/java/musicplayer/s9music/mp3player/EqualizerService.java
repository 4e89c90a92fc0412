package musicplayer.s9music.mp3player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.IBinder;
import android.util.Log;

/**
 * Holds the equalizer on the player's audio session. MusicService moves it to each new session
 * (startWithSession) and closes the old one (updateAudioSession); the equalizer screen reads it
 * through getEqualizer to switch it on or off and to pick a preset. Its on/off state and preset
 * are kept in the "equalizer" preferences, so they carry over to the next session.
 */
public class EqualizerService extends Service {

    private static final String TAG = "EqualizerService";

    private static final String PREFS_NAME = "equalizer";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PRESET = "preset";

    private static Equalizer equalizer;
    private static int sessionId = -1;

    /**
     * The equalizer on the current session, or null while there is none.
     */
    public static synchronized Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * Tells the system that the session opens (close false) or closes (close true) for audio
     * effects. Closing the session the equalizer is on also saves and releases it.
     */
    public static synchronized void updateAudioSession(Context context, boolean close, int audioSessionId) {
        Intent intent = new Intent(close ? AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION
                : AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        context.sendBroadcast(intent);

        if (close && equalizer != null && sessionId == audioSessionId) {
            release(context);
        }
    }

    /**
     * Puts the equalizer on the given session, in place of one on another session. applySaved
     * gives it the saved on/off state and preset; otherwise it starts off.
     */
    public static synchronized void startWithSession(Context context, boolean applySaved, int audioSessionId) {
        if (equalizer != null && sessionId == audioSessionId) {
            return;
        }
        release(context);
        try {
            equalizer = new Equalizer(0, audioSessionId);
            sessionId = audioSessionId;
            if (applySaved) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                int preset = prefs.getInt(KEY_PRESET, -1);
                if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
                    equalizer.usePreset((short) preset);
                }
                equalizer.setEnabled(prefs.getBoolean(KEY_ENABLED, false));
            } else {
                equalizer.setEnabled(false);
            }
        } catch (RuntimeException e) {
            // The device has no equalizer, or the session is gone.
            Log.w(TAG, "No equalizer for session " + audioSessionId, e);
            equalizer = null;
            sessionId = -1;
            return;
        }

        try {
            context.startService(new Intent(context, EqualizerService.class));
        } catch (IllegalStateException e) {
            // Not allowed from the background; the effect works without the service running.
            Log.w(TAG, "Equalizer service not started", e);
        }
    }

    /**
     * Saves the equalizer's state and frees it.
     */
    private static void release(Context context) {
        if (equalizer == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        try {
            editor.putBoolean(KEY_ENABLED, equalizer.getEnabled());
            // Bands set by hand leave no preset (-1).
            editor.putInt(KEY_PRESET, equalizer.getCurrentPreset());
        } catch (RuntimeException e) {
            Log.w(TAG, "Equalizer state not fully read", e);
        }
        editor.apply();
        equalizer.release();
        equalizer = null;
        sessionId = -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (EqualizerService.class) {
            release(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
