package musicplayer.s9music.mp3player.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import musicplayer.s9music.mp3player.MusicController;

/**
 * The playback position, polled from the service while it plays.
 */
public class PositionTracker {
    private static final long INTERVAL_MS = 500;
    private static final PositionTracker INSTANCE = new PositionTracker();

    public static PositionTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Emits the position in ms every half second while the player plays; nothing while paused.
     */
    public Observable<Long> observePosition() {
        return Observable.interval(INTERVAL_MS, TimeUnit.MILLISECONDS)
                .filter(tick -> MusicController.isPlaying())
                .map(tick -> MusicController.position());
    }
}
