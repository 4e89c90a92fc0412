package musicplayer.s9music.mp3player;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import musicplayer.s9music.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * The program's start (README): the host's part is done by PlayerFixture (three songs in the
 * media store stand-in with media info for Robolectric's MediaPlayer, the storage permission,
 * MusicService behind bindService); MainActivity launches and binds the player, a queue is opened,
 * and the mini player shows its first song. The screen is saved as start.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        long[] ids = PlayerFixture.addSongs(new String[]{"Morning", "Noon", "Night"});
        MusicService service = PlayerFixture.startService();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerFixture.waitFor(MusicController::isRunning);
        MusicController.openQueue(ids, 0);

        TextView title = main.findViewById(R.id.title);
        PlayerFixture.waitFor(() -> service.isPlaying() && "Morning".equals(title.getText().toString()));
        assertEquals("Artist Morning", ((TextView) main.findViewById(R.id.artist)).getText().toString());
        PlayerFixture.screenshot(main, "start.png");
    }
}
