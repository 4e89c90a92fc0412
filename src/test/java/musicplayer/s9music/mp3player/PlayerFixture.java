package musicplayer.s9music.mp3player;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import musicplayer.s9music.mp3player.data.MusicRepository;
import musicplayer.s9music.mp3player.utils.PlayerState;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the player: songs in the media store stand-in that Robolectric's MediaPlayer
 * can open (by path and by content URI), the storage permission, and MusicService behind bindService.
 */
public final class PlayerFixture {
    private static MusicService running;

    private PlayerFixture() {
    }

    /**
     * Adds the songs (3 minutes long unless durations are given) and returns their ids.
     */
    public static long[] addSongs(String[] titles, int... durationsMs) {
        Application app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.register();
        MusicRepository.getInstance().release();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        long[] ids = new long[titles.length];
        for (int i = 0; i < titles.length; i++) {
            int duration = i < durationsMs.length ? durationsMs[i] : 180_000;
            String path = "/music/" + titles[i] + ".mp3";
            ids[i] = MediaStoreFixture.addSong(app, path, titles[i], "Artist " + titles[i], "Album " + i, i + 1, duration, 1000);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://media/external/audio/media/" + ids[i]), info);
        }
        return ids;
    }

    /**
     * Destroys the service made before, creates MusicService, waits for what its onCreate starts in
     * the background (receivers, then the restore, which ends in a queuechanged broadcast)
     * and hands its binder to bindService.
     */
    public static MusicService startService() {
        Application app = RuntimeEnvironment.getApplication();
        stopService();
        PlayerState.isPlaying = false;
        PlayerState.currentSong = null;
        PlayerState.ensureInitialized();
        ReflectionHelpers.setStaticField(MusicController.class, "service", null);
        int restores = broadcasts("queuechanged").size();
        MusicService service = running = Robolectric.buildService(MusicService.class).create().get();
        // In real time first: the receivers and the media observer are registered in the background.
        long end = System.currentTimeMillis() + 10_000;
        while (ReflectionHelpers.getField(service, "mediaObserver") == null && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(5_000_000);
        }
        waitFor(() -> broadcasts("queuechanged").size() > restores);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent()));
        return service;
    }

    public static void stopService() {
        if (running != null) {
            running.onDestroy();
            running = null;
        }
    }

    /**
     * Waits until the service has opened the song and Robolectric's MediaPlayer plays it.
     */
    public static void playing(MusicService service, long id) {
        waitFor(() -> {
            Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "player");
            return service.getCurrentTrackId() == id && player instanceof AndroidMediaPlayer
                    && shadowOf(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer")).getState()
                    == ShadowMediaPlayer.State.STARTED;
        });
    }

    /** The broadcasts sent so far, read from a copy: the service's threads go on sending. */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (("musicplayer.s9music.mp3player." + action).equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Runs the main looper in 100 ms steps of its clock, which the service's handlers follow, until
     * the condition holds. Fails after 10 real seconds (the sleep timer goes by the real clock).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Saves the activity's window as a PNG in the build directory (target/ by default).
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File testClasses = new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile();
        try (FileOutputStream out = new FileOutputStream(new File(testClasses.getParentFile(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
