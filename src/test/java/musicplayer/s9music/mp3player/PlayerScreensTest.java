/*
 * Drives the player's screens in Robolectric against a live MusicService, the way a user would.
 * setUp builds the shared state that every test starts from: five songs A to E from PlayerFixture,
 * a started service, the queue A, B, C through the IMusicService binder, A playing, and
 * MusicController bound. Each test then builds an activity and taps its views or menu items. It
 * waits with waitFor or playing until the service or the views show the change, because the
 * service works on its own threads and on main-looper handlers. Some tests also save screenshots
 * to the build directory.
 */
package musicplayer.s9music.mp3player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import musicplayer.s9music.mp3player.activities.EqualizerActivity;
import musicplayer.s9music.mp3player.activities.LockScreenActivity;
import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.activities.NowPlayingActivity;
import musicplayer.s9music.mp3player.activities.PlayerStyleActivity;
import musicplayer.s9music.mp3player.activities.QueueActivity;
import musicplayer.s9music.mp3player.activities.ScanActivity;
import musicplayer.s9music.mp3player.activities.SongTagEditorActivity;
import musicplayer.s9music.mp3player.activities.ThemeColorChooserActivity;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.nowplaying.NowPlaying3Fragment;

import static musicplayer.s9music.mp3player.PlayerFixture.playing;
import static musicplayer.s9music.mp3player.PlayerFixture.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's screens as a user works them, with the queue A, B, C playing from A: the mini
 * player, the queue, the now-playing styles and their menu, the equalizer and the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Song ids in title order A, B, C, D, E. Only the queue test uses ids[3] and ids[4], adding D
     * and E to the queue.
     */
    private long[] ids;
    private MusicService service;
    /**
     * Tests steer the service through the IMusicService interface built on its own onBind result,
     * rather than through MusicService's methods.
     */
    private IMusicService binder;

    @Before
    public void setUp() throws Exception {
        // Every song lasts PlayerFixture's default 180_000 ms and has the artist "Artist " plus
        // its title. The lock-screen test relies on both.
        ids = PlayerFixture.addSongs(new String[]{"A", "B", "C", "D", "E"});
        service = PlayerFixture.startService();
        binder = IMusicService.Stub.asInterface(service.onBind(new Intent()));
        // Only the first three songs go into the queue, starting at index 0. D and E stay outside
        // it so a test can insert them.
        binder.openQueue(new long[]{ids[0], ids[1], ids[2]}, 0, -1, 0);
        binder.play();
        // Blocks until the service reports A as its current track and the shadow MediaPlayer is
        // STARTED, so each test begins with A actually playing.
        playing(service, ids[0]);
        // The app is running: the player is bound, as the main screen binds it.
        MusicController.bindToService(app, null);
        // The bind completes through the main looper, so waitFor has to idle it before
        // MusicController reports running.
        waitFor(MusicController::isRunning);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not its adapter. A null list
     * gives an empty list, so a wait can poll before the queue view exists.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.queue_song_title)).getText().toString());
        }
        return titles;
    }

    /** A drag of the seek bar to the position. */
    private static void drag(SeekBar seekBar, int position) {
        seekBar.setProgress(position);
        // setProgress called from code reports fromUser as false. The listener is therefore called
        // directly with fromUser true, so a listener that checks that flag treats the call as a
        // drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, position, true);
    }

    @Test
    public void miniPlayerSteersThePlayerAndOpensTheQueue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mini player fills in asynchronously after setup, so the test waits for A's title
        // before it taps anything.
        waitFor(() -> "A".equals(text(main, R.id.title)));
        main.findViewById(R.id.next).performClick();
        playing(service, ids[1]);
        main.findViewById(R.id.previous).performClick();
        playing(service, ids[0]);
        main.findViewById(R.id.play_pause).performClick();
        waitFor(() -> !service.isPlaying());
        // Seeks while paused to 60_000 ms. The wait accepts any position at or past that point.
        drag(main.findViewById(R.id.song_progress), 60_000);
        waitFor(() -> service.getPosition() >= 60_000);
        // The same button both opens and closes the queue panel. The second tap at the end must
        // remove the queue view from the hierarchy.
        main.findViewById(R.id.iv_open_play_queue).performClick();
        waitFor(() -> titles(main.findViewById(R.id.queue_recyclerview)).equals(Arrays.asList("A", "B", "C")));
        PlayerFixture.screenshot(main, "main-queue.png");
        main.findViewById(R.id.iv_open_play_queue).performClick();
        waitFor(() -> main.findViewById(R.id.queue_recyclerview) == null);
    }

    @Test
    public void queueScreenFollowsTheQueuesChangesAndPlaysATappedSong() throws Exception {
        // The queue screen gets its rows from the service, so the first wait needs the initial A,
        // B, C before the queue is changed.
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.queue_recyclerview);
        waitFor(() -> titles(list).equals(Arrays.asList("A", "B", "C")));
        binder.enqueueNext(new long[]{ids[3]}, 2, -1, 0);
        binder.enqueueNext(new long[]{ids[4]}, 3, -1, 0);
        binder.moveTrack(4, 2);
        binder.removeTrackById(ids[1]);
        // After D and E are inserted, a track is moved and B is removed by id, the redrawn list
        // must read A, D, E, C.
        waitFor(() -> titles(list).equals(Arrays.asList("A", "D", "E", "C")));
        PlayerFixture.screenshot(activity, "queue.png");
        // The third row of A, D, E, C is E, so tapping it must start ids[4].
        list.getChildAt(2).performClick();
        playing(service, ids[4]);
    }

    @Test
    public void nowPlayingShowsTheSongInEachStyleWithWorkingControls() throws Exception {
        NowPlayingActivity np = null;
        for (String style : new String[]{"timber3", "timber4", "timber7"}) {
            // The style is read from the "fragment_id" preferences when NowPlayingActivity is
            // created, so a new activity is built for each of the three styles.
            app.getSharedPreferences("fragment_id", 0).edit().putString("nowplaying_fragment_id", style).commit();
            NowPlayingActivity shown = np = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
            waitFor(() -> "A".equals(text(shown, R.id.song_title)) && "Artist A".equals(text(shown, R.id.song_artist)));
            PlayerFixture.screenshot(np, "nowplaying-" + style + ".png");
        }
        // Style 7, the default, also shows the next song; the controls are the same in each style.
        NowPlayingActivity np7 = np;
        // The queue is A, B, C with A playing, so the next-song label shows B.
        waitFor(() -> "B".equals(text(np7, R.id.title_next)));
        np7.findViewById(R.id.next).performClick();
        waitFor(() -> "B".equals(text(np7, R.id.song_title)));
        np7.findViewById(R.id.previous).performClick();
        waitFor(() -> "A".equals(text(np7, R.id.song_title)));
        // The floating button toggles playback. The first tap pauses, and the second must resume A
        // instead of moving to another track.
        np7.findViewById(R.id.playpausefloating).performClick();
        waitFor(() -> !service.isPlaying());
        np7.findViewById(R.id.playpausefloating).performClick();
        playing(service, ids[0]);
    }

    @Test
    public void nowPlayingMenuSwitchesTheStyleOpensQueueAndEqualizerAndAddsSharesAndDeletesThePlayingSong() throws Exception {
        SharedPreferences styles = app.getSharedPreferences("fragment_id", 0);
        // The test starts in style 4, so picking item 2 in the style list shows a real switch to
        // timber3.
        styles.edit().putString("nowplaying_fragment_id", "timber4").commit();
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        NowPlayingActivity np = controller.get();
        ShadowActivity shadow = shadowOf(np);
        shadow.clickMenuItem(R.id.menu_player_theme);
        PlayerStyleActivity picker = Robolectric.buildActivity(PlayerStyleActivity.class, shadow.getNextStartedActivity()).setup().get();
        shadowOf((ListView) picker.findViewById(R.id.style_list)).performItemClick(2);
        assertEquals("timber3", styles.getString("nowplaying_fragment_id", null));
        assertTrue(picker.isFinishing());
        // The activity changes its fragment only when it resumes, so it is paused and resumed
        // before the container is checked for NowPlaying3Fragment.
        controller.pause().resume();
        assertTrue(np.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NowPlaying3Fragment);
        shadow.clickMenuItem(R.id.menu_queue);
        assertEquals(QueueActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.menu_equalizer);
        assertEquals(EqualizerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        ContentValues mix = new ContentValues();
        mix.put(MediaStore.Audio.Playlists.NAME, "Mix");
        // A playlist named Mix is inserted before the menu opens, so the add-to-playlist dialog
        // has Mix at index 1, after its fixed "New playlist" row at index 0.
        long mixId = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mix));
        shadow.clickMenuItem(R.id.popup_song_addto_playlist);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("New playlist", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Choosing Mix must add exactly one member to it: the playing song A.
        assertEquals(Arrays.asList(ids[0]), songIds(MediaStore.Audio.Playlists.Members.getContentUri("external", mixId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID));
        shadow.clickMenuItem(R.id.popup_song_share);
        // The share item starts a chooser, and the share intent itself is the chooser's
        // EXTRA_INTENT. Its stream is A's content URI.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://media/external/audio/media/" + ids[0], share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        shadow.clickMenuItem(R.id.popup_song_delete);
        assertEquals("Delete \"A\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming the deletion, A must leave the service's queue and also the media
        // store's audio table.
        waitFor(() -> Arrays.stream(MusicController.getQueueIds()).noneMatch(id -> id == ids[0]));
        assertFalse(songIds(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID).contains(ids[0]));
    }

    /**
     * Collects the first column of every row as a long. try-with-resources closes the cursor even
     * when an assertion inside the loop fails.
     */
    private List<Long> songIds(Uri uri, String column) {
        List<Long> found = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getLong(0));
            }
        }
        return found;
    }

    /** Picks the item from the menu on the activity's toolbar, as a tap on it does. */
    private static Intent pick(Activity activity, int item) {
        // The main looper is idled first, so work posted during setup has run before the toolbar
        // menu is used. performIdentifierAction returns false when no item handles the id, and the
        // assertion then fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensScanAndThemeColourAndEachNowPlayingStyleEditsThePlayingSongsTags() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ScanActivity.class.getName(), pick(main, R.id.action_scan).getComponent().getClassName());
        assertEquals(ThemeColorChooserActivity.class.getName(), pick(main, R.id.action_theme).getComponent().getClassName());
        for (String style : new String[]{"timber3", "timber4", "timber7"}) {
            app.getSharedPreferences("fragment_id", 0).edit().putString("nowplaying_fragment_id", style).commit();
            NowPlayingActivity np = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
            // Each now-playing style must offer tag editing. The editor receives the playing song
            // serialized as "song", and its songId is A's id.
            Intent edit = pick(np, R.id.popup_song_edit_tags);
            assertEquals(SongTagEditorActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(ids[0], ((Song) edit.getSerializableExtra("song")).songId);
        }
    }

    @Test
    public void equalizerScreenSwitchesTheEffectOnThePlayersSession() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        Equalizer equalizer = EqualizerService.getEqualizer();
        // The equalizer must be attached to the player's audio session: EqualizerService's static
        // sessionId must equal the service's session id.
        assertEquals(service.getAudioSessionId(), (int) ReflectionHelpers.getStaticField(EqualizerService.class, "sessionId"));
        Switch enabled = activity.findViewById(R.id.equalizer_switch);
        ListView presets = activity.findViewById(R.id.preset_list);
        // The switch enables both the effect and the preset list. Turning it off disables both
        // again.
        enabled.setChecked(true);
        assertTrue(equalizer.getEnabled() && presets.isEnabled());
        // Robolectric's equalizer has no presets, so there are none to pick here.
        assertEquals(equalizer.getNumberOfPresets(), presets.getCount());
        enabled.setChecked(false);
        assertFalse(equalizer.getEnabled() || presets.isEnabled());
    }

    /** Turns the screen off and opens what the service starts. */
    private LockScreenActivity screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The service starts the lock screen from the screen-off broadcast on its own thread. peek
        // waits for the intent without taking it, then get removes it so the next screenOff sees
        // only its own intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lockScreenShowsTheSongAndControlsPlaybackUntilSwipedAway() throws Exception {
        LockScreenActivity lock = screenOff();
        waitFor(() -> "A".equals(text(lock, R.id.tv_song_title)) && " - Artist A".equals(text(lock, R.id.tv_song_artist)));
        // 180_000 ms is 3 minutes and 0 seconds, which is shown as "3:00".
        assertEquals("3:00", text(lock, R.id.tv_song_duration));
        // The clock's date and time patterns are empty in the code, so both read "".
        assertEquals("", text(lock, R.id.tv_time) + text(lock, R.id.tv_date));
        PlayerFixture.screenshot(lock, "lockscreen.png");
        lock.findViewById(R.id.iv_btn_next).performClick();
        playing(service, ids[1]);
        waitFor(() -> "B".equals(text(lock, R.id.tv_song_title)));
        lock.findViewById(R.id.iv_btn_play_pause).performClick();
        waitFor(() -> !service.isPlaying());
        lock.findViewById(R.id.iv_btn_pre).performClick();
        playing(service, ids[0]);
        drag(lock.findViewById(R.id.sb_song_progress), 90_000);
        // A drag to 90_000 ms reads 1:30. The check is only for the prefix "1:3", because playback
        // keeps running and the label can reach 1:31 or later before it is read.
        waitFor(() -> text(lock, R.id.tv_song_position).startsWith("1:3"));
        View drawer = lock.findViewById(R.id.drawer_layout);
        float[] xs = {20, 80, 200, 300};
        for (int i = 0; i < xs.length; i++) {
            // Builds one gesture: down at x 20, moves to 80 and 200, up at 300, all at y 200 and
            // 50 ms apart. This is a rightward swipe across the drawer layout, which must finish
            // the activity.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            drawer.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, action, xs[i], 200, 0));
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenClosesWhenTheUserIsPresentOrThePlayerStopsAndCanBeTurnedOff() throws Exception {
        // With a secure keyguard set, the user-present broadcast must close the lock screen.
        shadowOf((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        LockScreenActivity lock = screenOff();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(lock::isFinishing);
        LockScreenActivity stopped = screenOff();
        binder.stop();
        waitFor(stopped::isFinishing);
        // After stop, A is started again from queue position 0, so a third lock screen has a
        // playing song.
        binder.setQueuePosition(0);
        playing(service, ids[0]);
        LockScreenActivity menu = screenOff();
        menu.findViewById(R.id.iv_popup_menu).performClick();
        // Confirming the popup menu's dialog finishes the screen and writes false to the default
        // preference "lock_screen". After that, a lock screen built directly finishes at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(menu::isFinishing);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("lock_screen", true));
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());
    }
}
