package musicplayer.s9music.mp3player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import musicplayer.s9music.mp3player.models.Song;

/**
 * What the screens know of the player, fed by the service's broadcasts once ensureInitialized()
 * has run.
 */
public class PlayerState {
    private static final String[] ACTIONS = {
            "musicplayer.s9music.mp3player.metachanged",
            "musicplayer.s9music.mp3player.playstatechanged",
            "musicplayer.s9music.mp3player.queuechanged",
            "musicplayer.s9music.mp3player.refresh",
            "musicplayer.s9music.mp3player.playlistchanged",
            "musicplayer.s9music.mp3player.trackerror"
    };

    private static final PublishSubject<Intent> ACTION_SUBJECT = PublishSubject.create();

    public static volatile boolean isPlaying;
    public static volatile Song currentSong;
    public static volatile long currentSongId = -1;

    /**
     * Every service broadcast, as it arrives.
     */
    public static final Observable<Intent> actions = ACTION_SUBJECT;
    public static final BehaviorSubject<Song> songSubject = BehaviorSubject.create();
    public static final BehaviorSubject<Boolean> playStateSubject = BehaviorSubject.create();
    public static final BehaviorSubject<Float> panelSlideSubject = BehaviorSubject.create();

    /**
     * The time each album's art was last changed, by album id; image loads use it as their
     * signature so a new cover is not served from the cache.
     */
    public static final Map<Long, Long> albumArtVersions = new ConcurrentHashMap<>();

    private static Context registeredWith;

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    public static synchronized void ensureInitialized() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null || context == registeredWith) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(RECEIVER, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(RECEIVER, filter);
        }
        registeredWith = context;
    }

    /**
     * The broadcast that carries the "song" extra sets the current song; every one with a
     * "playing" extra sets the play state (subscribers drop repeats).
     */
    static void update(Intent intent) {
        if (intent.hasExtra("playing")) {
            isPlaying = intent.getBooleanExtra("playing", false);
            playStateSubject.onNext(isPlaying);
        }
        Song song = intent.getParcelableExtra("song");
        if (song != null) {
            currentSong = song;
            currentSongId = song.songId;
            songSubject.onNext(song);
        }
        ACTION_SUBJECT.onNext(intent);
    }
}
