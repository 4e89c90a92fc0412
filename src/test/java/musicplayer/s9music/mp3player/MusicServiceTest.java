/*
 * Robolectric tests that drive MusicService through its AIDL binder, its command intents, its
 * notification buttons and a media button receiver. They check playback, broadcasts, saved state
 * and queue edits. Each test begins with five songs added through PlayerFixture and a service
 * started by it. Helpers wait for a song to play and hand recorded service intents back to the
 * service by hand. Tests of saved state unbind, wait for the saved queue, then start again and
 * inspect what came back.
 */
package musicplayer.s9music.mp3player;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import musicplayer.s9music.mp3player.helpers.MediaButtonIntentReceiver;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.provider.MusicDatabaseHelper;
import musicplayer.s9music.mp3player.provider.PlaybackDao;
import musicplayer.s9music.mp3player.utils.PlayerState;

import static musicplayer.s9music.mp3player.PlayerFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicService's jobs through its binder, its command intents, its notification and a media
 * button, then the queue rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private static final String ACTION = "musicplayer.s9music.mp3player.";
    private final Application app = RuntimeEnvironment.getApplication();
    private long[] ids;
    private MusicService service;
    private IMusicService binder;

    @Before
    public void setUp() {
        // E is short, for the tests that play a song to its end.
        ids = PlayerFixture.addSongs(new String[]{"A", "B", "C", "D", "E"}, 180_000, 180_000, 180_000, 180_000, 3_000);
        start();
    }

    private void start() {
        service = PlayerFixture.startService();
        binder = IMusicService.Stub.asInterface(service.onBind(new Intent()));
    }

    private void play(int position, long... queue) throws Exception {
        binder.openQueue(queue, position, -1, 0);
        binder.play();
        playing(queue[position]);
    }

    private void playing(long id) {
        PlayerFixture.playing(service, id);
    }

    private void command(String action) {
        // Calls onStartCommand directly with flags 0 and start id 1, as the system would for a
        // started service.
        service.onStartCommand(new Intent(action), 0, 1);
    }

    /** Hands the service the intents started for it, as the system would. */
    private void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents for other components are dropped; only those naming MusicService reach it.
            if (intent.getComponent().getClassName().equals(MusicService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    @Test
    public void aQueuePlaysAndShowsInBroadcastNotificationAndHistory() throws Exception {
        // Plays B from the full queue, then checks the meta-change broadcast, the foreground
        // notification's text, and that its next button moves on to C.
        play(1, ids);
        waitFor(() -> PlayerState.currentSong != null && PlayerState.currentSong.songId == ids[1]
                && shadowOf(service).getLastForegroundNotification() != null);
        List<Intent> metas = PlayerFixture.broadcasts("metachanged");
        assertEquals("B", ((Song) metas.get(metas.size() - 1).getParcelableExtra("song")).title);
        // The notification's RemoteViews are inflated into a real view tree, so its text and its
        // click handlers can be checked.
        View views = shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
        assertEquals("B", ((TextView) views.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals("Artist B", ((TextView) views.findViewById(R.id.tv_text2)).getText().toString());
        views.findViewById(R.id.iv_next).performClick();
        // The next button sends a service intent, which reaches the service only through deliver.
        deliver();
        playing(ids[2]);
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(app).getReadableDatabase();
        // Once C starts, the test expects two history rows, for B and C, and a play count of 1 for
        // B.
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "recenthistory") == 2);
        assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT playcount FROM songplaycount WHERE songid=" + ids[1], null));
    }

    @Test
    public void commandIntentsAMediaButtonAndSeekSteerThePlayer() throws Exception {
        play(1, ids);
        command("fmusicplayer.s9music.mp3player.next");
        playing(ids[2]);
        command(ACTION + "previous");
        playing(ids[1]);
        command(ACTION + "previous.force");
        playing(ids[0]);
        command(ACTION + "togglepause");
        waitFor(() -> !service.isPlaying());
        command(ACTION + "togglepause");
        playing(ids[0]);
        // The receiver turns a media key press into a service intent; deliver hands it over,
        // moving playback from A to B.
        new MediaButtonIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        deliver();
        playing(ids[1]);
        binder.seekTo(60_000);
        waitFor(() -> service.getPosition() >= 60_000);
        command(ACTION + "pause");
        waitFor(() -> !service.isPlaying());
    }

    @Test
    public void repeatAndShuffleCommandsSetTheModesAndAutoShuffleFillsTheQueue() throws Exception {
        play(0, ids[0], ids[1]);
        // With shuffle on, one repeat command is expected to give repeat mode 1 and turn shuffle
        // off.
        binder.setShuffleMode(1);
        command(ACTION + "repeat");
        waitFor(() -> service.getRepeatMode() == 1 && service.getShuffleMode() == 0);
        command(ACTION + "repeat");
        command(ACTION + "shuffle");
        waitFor(() -> service.getRepeatMode() == 0 && service.getShuffleMode() == 1);
        binder.setShuffleMode(2);
        // Shuffle mode 2 fills the queue from the library: at least six entries are awaited, all
        // within the range of the five song ids.
        waitFor(() -> service.getQueueLength() >= 6 && service.getCurrentTrackId() != -1);
        for (long id : binder.getQueueIds()) {
            assertTrue(id >= ids[0] && id <= ids[4]);
        }
    }

    @Test
    public void sleepTimerPausesWhenItRunsOut() throws Exception {
        play(0, ids[0], ids[1]);
        binder.setSleepTimer(1_500);
        // Right after the 1.5 second timer is set, more than a second remains and playback
        // continues; later, playback stops.
        assertTrue(binder.getSleepRemaining() > 1_000 && service.isPlaying());
        waitFor(() -> !service.isPlaying());
    }

    @Test
    public void queuePositionSeekPointAndModesComeBackWithTheService() throws Exception {
        play(2, ids[0], ids[1], ids[2], ids[3]);
        binder.setRepeatMode(2);
        binder.setShuffleMode(1);
        binder.seekTo(42_000);
        waitFor(() -> service.getPosition() >= 42_000);
        // Queue, position, seek point and both modes are set before the unbind; the wait then
        // checks that the seek point and four queue rows are saved.
        service.onUnbind(new Intent());
        waitFor(() -> app.getSharedPreferences("Service", 0).getLong("seekpos", 0) >= 42_000
                && PlaybackDao.getInstance().loadPlaylist(app).size() == 4);
        start();
        // The checks from here expect the saved queue, position, seek point and modes back in the
        // service that start() returned.
        assertArrayEquals(new long[]{ids[0], ids[1], ids[2], ids[3]}, binder.getQueueIds());
        assertEquals(ids[2], binder.getCurrentTrackId());
        waitFor(() -> service.getPosition() >= 42_000);
        assertEquals(2, binder.getRepeatMode());
        assertEquals(1, binder.getShuffleMode());
    }

    @Test
    public void aSongsEndIsScrobbledOnlyWithASession() throws Exception {
        List<String> posts = new CopyOnWriteArrayList<>();
        // A local HTTP server on a free port records each request body and answers 200 with no
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lastfm_api_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        try {
            // The first play of the short song runs to its end without a session key, and no post
            // is expected; the second, with a key stored, must yield exactly one.
            play(0, ids[4]);
            waitFor(() -> !service.isPlaying());
            app.getSharedPreferences("lastfm_session", 0).edit().putString("key", "session-key").commit();
            play(0, ids[4]);
            waitFor(() -> posts.size() == 1);
            // The body is form-encoded, so the space in the artist's name becomes +; the timestamp
            // varies, so only the start and the end are matched.
            assertTrue(posts.get(0), posts.get(0).startsWith("method=track.scrobble&artist=Artist+E&track=E&timestamp="));
            assertTrue(posts.get(0).endsWith("&sk=session-key&format=json"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void nextSongFollowsRepeatAndShuffleModes() throws Exception {
        play(3, ids[0], ids[1], ids[2], ids[3]);
        // On the last song with repeat off there is no next track (-1); repeat 2 wraps to the
        // first song, and repeat 1 gives the current one again.
        assertEquals(-1, binder.getNextTrackId());
        binder.setRepeatMode(2);
        assertEquals(ids[0], binder.getNextTrackId());
        binder.setRepeatMode(1);
        assertEquals(ids[3], binder.getNextTrackId());
        binder.setRepeatMode(0);
        binder.next();
        playing(ids[0]);
        // Shuffle picks among the songs played least: here any but the current one.
        binder.setShuffleMode(1);
        assertTrue(binder.getNextTrackId() > ids[0] && binder.getNextTrackId() <= ids[3]);
        for (int i = 0; i < 3; i++) {
            binder.next();
            // Each step waits only for a current track; after three steps, all four songs have
            // played once.
            waitFor(() -> service.getCurrentTrackId() != -1);
        }
        // Each song played once ends the round, unless the queue repeats.
        assertEquals(-1, binder.getNextTrackId());
        binder.setRepeatMode(2);
        assertNotEquals(-1, binder.getNextTrackId());
    }

    @Test
    public void removingARangeKeepsOrReplacesTheCurrentSong() throws Exception {
        play(2, ids[0], ids[1], ids[2], ids[3]);
        // Removing index 0, before the current song, shifts the position from 2 to 1 without
        // changing the song.
        assertEquals(1, binder.removeTrackRange(0, 0));
        assertEquals(1, binder.getQueuePosition());
        assertEquals(ids[2], binder.getCurrentTrackId());
        // Removing 1..2 takes out the current song, C, leaving only B, which then plays.
        assertEquals(2, binder.removeTrackRange(1, 2));
        assertArrayEquals(new long[]{ids[1]}, binder.getQueueIds());
        playing(ids[1]);
        // A range past the end is cut to the queue: one song goes, the queue empties, the position
        // becomes -1 and playback stops.
        assertEquals(1, binder.removeTrackRange(0, 5));
        assertEquals(0, binder.getQueueLength());
        assertEquals(-1, binder.getQueuePosition());
        assertFalse(binder.isPlaying());
    }

    @Test
    public void movingATrackKeepsThePositionOnTheCurrentSong() throws Exception {
        binder.openQueue(new long[]{ids[0], ids[1], ids[2], ids[3]}, 2, -1, 0);
        // Moving A from 0 to 3 shifts C, the current song, from index 2 to 1.
        binder.moveTrack(0, 3);
        assertArrayEquals(new long[]{ids[1], ids[2], ids[3], ids[0]}, binder.getQueueIds());
        assertEquals(1, binder.getQueuePosition());
        binder.moveTrack(1, 0);
        assertArrayEquals(new long[]{ids[2], ids[1], ids[3], ids[0]}, binder.getQueueIds());
        assertEquals(0, binder.getQueuePosition());
        // Index 9, past the end, takes the last song, A, to the front, so the current song C moves
        // from 0 to 1.
        binder.moveTrack(9, 0);
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[3]}, binder.getQueueIds());
        assertEquals(1, binder.getQueuePosition());
    }

    @Test
    public void enqueueingAQueuedSongMovesItInsteadOfAddingItTwice() throws Exception {
        play(0, ids[0], ids[1], ids[2]);
        // Queuing C next while A plays moves it from index 2 to 1 instead of adding a copy.
        binder.enqueueNext(new long[]{ids[2]}, 2, -1, 0);
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1]}, binder.getQueueIds());
        assertEquals(ids[2], binder.getNextTrackId());
        // Appending skips a song still to come and moves one already played to the end.
        binder.enqueueNext(new long[]{ids[1], ids[3]}, 3, -1, 0);
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1], ids[3]}, binder.getQueueIds());
        binder.next();
        // After next, A lies behind the current song, so appending it moves it to the end and the
        // position drops from 1 to 0.
        binder.enqueueNext(new long[]{ids[0]}, 3, -1, 0);
        assertArrayEquals(new long[]{ids[2], ids[1], ids[3], ids[0]}, binder.getQueueIds());
        assertEquals(0, binder.getQueuePosition());
    }

    @Test
    public void sleepTimerAtTheSongsEndPausesThere() throws Exception {
        play(0, ids[4], ids[0]);
        // -1 sets the timer to the current song's end, so at most the short song's three seconds
        // remain; after the pause it reads negative.
        binder.setSleepTimer(-1);
        long remaining = binder.getSleepRemaining();
        assertTrue(remaining > 0 && remaining <= 3_000);
        waitFor(() -> !service.isPlaying());
        assertTrue(binder.getSleepRemaining() < 0);
    }

    @Test
    public void aSavedQueueComesBackBeforeTheServicesBackgroundJobsRun() throws Exception {
        play(1, ids[0], ids[1]);
        service.onUnbind(new Intent());
        waitFor(() -> PlaybackDao.getInstance().loadPlaylist(app).size() == 2);
        PlayerFixture.stopService();
        // The io threads take no job: the restore runs on its own thread before them.
        RxJavaPlugins.setIoSchedulerHandler(io -> new TestScheduler());
        MusicService restored = Robolectric.buildService(MusicService.class).create().get();
        try {
            // A duration of 180000 means B was also loaded into the player, not only selected.
            waitFor(() -> restored.getCurrentTrackId() == ids[1] && restored.getDuration() == 180_000);
        } finally {
            // Puts back the default scheduler hooks for the tests that follow.
            RxJavaPlugins.reset();
            restored.onDestroy();
        }
    }

    @Test
    public void whenTheMediaServerDiesThePlayingSongLeavesTheQueue() throws Exception {
        play(0, ids[0], ids[1]);
        // Reaches through the service's player field, and the object inside it, to the
        // MediaPlayer, whose error listener the shadow can fire.
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "player");
        shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).invokeErrorListener(100, 0);
        waitFor(() -> PlayerFixture.broadcasts("trackerror").size() == 1);
        // The trackerror broadcast carries A's name; A then leaves the queue and B plays.
        assertEquals("A", PlayerFixture.broadcasts("trackerror").get(0).getStringExtra("trackname"));
        assertArrayEquals(new long[]{ids[1]}, binder.getQueueIds());
        playing(ids[1]);
    }

    @Test
    public void aSavedPositionOutsideTheQueueDropsTheQueue() throws Exception {
        play(0, ids[0], ids[1]);
        service.onUnbind(new Intent());
        waitFor(() -> PlaybackDao.getInstance().loadPlaylist(app).size() == 2);
        PlayerFixture.stopService();
        // Position 2 lies outside the saved two-song queue.
        app.getSharedPreferences("Service", 0).edit().putInt("curpos", 2).commit();
        start();
        // The restore is expected to drop the queue, leaving no current track.
        assertEquals(0, binder.getQueueLength());
        assertEquals(-1, binder.getCurrentTrackId());
    }
}
