package musicplayer.s9music.mp3player.tasks;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs short jobs off the calling thread. Disposing the returned handle drops a job not started
 * yet.
 */
public class BackgroundExecutor {

    public static Disposable submit(Runnable job) {
        return Completable.fromRunnable(job).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, error -> error.printStackTrace());
    }

    public static Disposable execute(Runnable job) {
        return submit(job);
    }
}
