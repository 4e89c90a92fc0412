package musicplayer.s9music.mp3player.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on a worker looper that passes each message to its owner. The owner is held weakly,
 * so messages still queued after the owner is gone are dropped.
 */
public class ServiceHandler<T extends ServiceHandler.Callback> extends Handler {

    public interface Callback {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> owner;

    public ServiceHandler(T owner, Looper looper) {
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
