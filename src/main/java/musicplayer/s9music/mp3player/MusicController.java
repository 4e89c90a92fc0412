/*
 * Starts and binds MusicService for each caller and keeps one interface reference that all screens
 * share. bindToService records each connection against a fresh ContextWrapper and returns a token;
 * unbindFromService needs that same token. Every forwarding method passes through call, which runs
 * a lambda on the bound interface. When nothing is bound, or the call throws RemoteException, call
 * returns the given fallback.
 */
package musicplayer.s9music.mp3player;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.WeakHashMap;

/**
 * The screens' way to the playback service: binds it and forwards each call to its binder. While
 * nothing is bound, calls do nothing and queries answer their defaults.
 */
public class MusicController {
    /**
     * Keyed by the wrapper inside each token, so unbindFromService finds the connection again. A
     * weak key lets an entry go once its wrapper is no longer reachable.
     */
    private static final WeakHashMap<Context, Binder> CONNECTIONS = new WeakHashMap<>();
    /**
     * Shared by all connections: the latest onServiceConnected overwrites it, and every forwarding
     * method reads it.
     */
    private static volatile IMusicService service;

    /**
     * Service repeat modes 0, 1 and 2.
     */
    public enum RepeatMode {
        /**
         * The declaration order matches service modes 0, 1 and 2.
         */
        NONE, LOOP_ONE, LOOP_ALL
    }

    /**
     * Only bindToService creates a token, and only after the bind succeeds.
     */
    public static final class ServiceToken {
        final ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    private static final class Binder implements ServiceConnection {
        private final ServiceConnection callback;

        Binder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Stays null when the binder is not a Stub.
            service = IMusicService.Stub.asInterface(binder);
            if (callback != null) {
                callback.onServiceConnected(className, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (callback != null) {
                // The callback runs before the field is cleared, so during it getService still
                // returns the old interface.
                callback.onServiceDisconnected(className);
            }
            service = null;
        }
    }

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // The service is started first because the bind below passes flag 0, not BIND_AUTO_CREATE,
        // and so does not create the service itself.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        Binder binder = new Binder(callback);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binder, 0)) {
            CONNECTIONS.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        // On a failed bind nothing is recorded, and callers get null, which unbindFromService
        // accepts.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        Binder binder = CONNECTIONS.remove(token.wrappedContext);
        if (binder == null) {
            return;
        }
        token.wrappedContext.unbindService(binder);
        // Cleared only when the last connection goes; while another screen is still bound, calls
        // keep working.
        if (CONNECTIONS.isEmpty()) {
            service = null;
        }
    }

    public static IMusicService getService() {
        return service;
    }

    public static boolean isRunning() {
        return service != null;
    }

    private interface Call<T> {
        T run(IMusicService service) throws RemoteException;
    }

    private static <T> T call(Call<T> call, T fallback) {
        // Read once into a local so that a disconnect between the check and the call cannot null
        // it mid-call.
        IMusicService bound = service;
        if (bound == null) {
            return fallback;
        }
        try {
            return call.run(bound);
        } catch (RemoteException e) {
            return fallback;
        }
    }

    public static void addClient(Messenger messenger) {
        call(s -> { s.addClient(messenger); return null; }, null);
    }

    public static void removeClient(Messenger messenger) {
        call(s -> { s.removeClient(messenger); return null; }, null);
    }

    public static void setQueuePosition(int position) {
        call(s -> { s.setQueuePosition(position); return null; }, null);
    }

    public static long[] getQueueIds() {
        // An empty array rather than null, so callers can iterate without a check.
        return call(IMusicService::getQueueIds, new long[0]);
    }

    public static Integer getQueuePosition() {
        // Boxed, but never null here, since the fallback is -1.
        return call(IMusicService::getQueuePosition, -1);
    }

    public static int removeTrackById(long id) {
        return call(s -> s.removeTrackById(id), 0);
    }

    public static Long position() {
        return call(IMusicService::getPosition, 0L);
    }

    public static void seek(int position) {
        // The 0L fallback only fits the lambda's long result; the value is dropped.
        call(s -> s.seekTo(position), 0L);
    }

    public static void previous(Context context, boolean force) {
        call(s -> { s.previous(force); return null; }, null);
    }

    public static void next(Context context) {
        next();
    }

    public static void next() {
        call(s -> { s.next(); return null; }, null);
    }

    public static void playOrPause() {
        call(s -> {
            if (s.isPlaying()) {
                s.pause();
            } else {
                s.play();
            }
            return null;
        }, null);
    }

    public static void refresh() {
        call(s -> { s.refresh(); return null; }, null);
    }

    public static boolean isPlaying() {
        return call(IMusicService::isPlaying, false);
    }

    /**
     * How long the player has played, in seconds.
     */
    public static long getPlayTime() {
        return call(IMusicService::getPlayedTime, 0L);
    }

    public static RepeatMode getRepeatMode() {
        int mode = call(IMusicService::getRepeatMode, 0);
        // For example, mode 2 gives LOOP_ALL; an unbound service gives the fallback 0, so NONE.
        return mode == 1 ? RepeatMode.LOOP_ONE : mode == 2 ? RepeatMode.LOOP_ALL : RepeatMode.NONE;
    }

    public static void setShuffleMode(int mode) {
        call(s -> { s.setShuffleMode(mode); return null; }, null);
    }

    public static Long getNextAudioId() {
        return call(IMusicService::getNextTrackId, -1L);
    }

    public static int getAudioSessionId() {
        return call(IMusicService::getAudioSessionId, 0);
    }
}
