/*
 * Turns media-button broadcasts into commands: only the first key-down of seven keys counts, and
 * these map onto six command strings for MusicService. The ordered broadcast is then aborted so
 * that later receivers don't act on the same press. A static partial wake lock is taken just
 * before the service is started. It is released by handleIntent when the service reports the
 * command, by a failed start, or by its ten-second timeout.
 */
package musicplayer.s9music.mp3player.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import musicplayer.s9music.mp3player.MusicService;

/**
 * Turns media button presses into commands for MusicService. The device is kept awake from the
 * press until the service has taken the command (handleIntent).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    private static final String SERVICECMD = "musicplayer.s9music.mp3player.musicservicecommand";
    private static final String CMD_TOGGLEPAUSE = "togglepause";
    private static final String CMD_PLAY = "play";
    private static final String CMD_PAUSE = "pause";
    private static final String CMD_STOP = "stop";
    private static final String CMD_NEXT = "next";
    private static final String CMD_PREVIOUS = "previous";

    /**
     * In milliseconds, so ten seconds.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10000;

    /**
     * Static because the system creates a new receiver object for each broadcast, while the lock
     * must outlive onReceive until the service calls handleIntent.
     */
    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the first key-down of a press counts, so key-up and auto-repeat while the key is
        // held send nothing.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }

        String command;
        switch (event.getKeyCode()) {
            // The headset's single button acts like play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = CMD_TOGGLEPAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = CMD_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = CMD_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = CMD_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = CMD_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = CMD_PREVIOUS;
                break;
            default:
                return;
        }
        // The application context outlives this receiver, and the wake lock created from it is
        // kept in the static field.
        startService(context.getApplicationContext(), command);
        // abortBroadcast applies only to ordered broadcasts, so an unordered one is left alone.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Called by MusicService for every intent this receiver sent: the command has arrived, so the
     * device may sleep again.
     */
    public static void handleIntent(Intent intent) {
        // The intent's contents are not read; any call frees the lock.
        releaseWakeLock();
    }

    private static void startService(Context context, String command) {
        // Taken before the start so the device can't sleep between the press and the service
        // receiving the command.
        acquireWakeLock(context);
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(SERVICECMD);
        intent.putExtra("command", command);
        intent.putExtra("frommediabutton", true);
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // The system refuses to start a service for an app in the background.
            Log.w(TAG, "Could not send " + command + " to the player", e);
            releaseWakeLock();
        }
    }

    private static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer:MediaButton");
            // Without reference counting, several quick presses share one lock and a single
            // release frees it, instead of needing one release per acquire.
            wakeLock.setReferenceCounted(false);
        }
        // The timeout frees the device even if the service never takes the command.
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    private static synchronized void releaseWakeLock() {
        // The timeout may already have freed the lock, so release runs only while the lock is
        // still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
