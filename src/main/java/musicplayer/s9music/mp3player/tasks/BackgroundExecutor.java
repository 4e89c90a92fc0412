package musicplayer.s9music.mp3player.tasks;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs short jobs off the calling thread. Disposing the returned handle drops a job not started
 * yet.
 */
public class BackgroundExecutor {

    public static a.b.b.b_2 submit(Runnable job) {
        return new a.b.b.b_2(Completable.fromRunnable(job).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, error -> error.printStackTrace()));
    }

    public static a.b.b.b_2 execute(Runnable job) {
        return submit(job);
    }
}
