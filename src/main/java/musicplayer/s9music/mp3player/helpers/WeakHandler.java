package musicplayer.s9music.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler (on the main thread unless a looper is given) that passes each message to a weakly
 * held owner, so a pending message does not keep a finished screen alive.
 */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    protected WeakHandler(T owner, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = owner.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
