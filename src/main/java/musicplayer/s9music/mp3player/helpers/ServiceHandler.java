package musicplayer.s9music.mp3player.helpers;

import android.os.Looper;

/**
 * A WeakHandler on a worker looper: each message goes to the weakly held owner, and messages
 * still queued after the owner is gone are dropped.
 */
public class ServiceHandler<T extends ServiceHandler.Callback> extends WeakHandler<T> {

    public interface Callback extends WeakHandler.Callback {
    }

    public ServiceHandler(T owner, Looper looper) {
        super(owner, looper);
    }
}
