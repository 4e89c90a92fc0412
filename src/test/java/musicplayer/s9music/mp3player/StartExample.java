package musicplayer.s9music.mp3player;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import musicplayer.s9music.mp3player.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The program's start (README): the host's part is done by PlayerFixture (three songs in the
 * media store stand-in with media info for Robolectric's MediaPlayer, the storage permission,
 * MusicService behind bindService); MainActivity launches and binds the player, and the user taps
 * the mini player's play button. With nothing queued the service plays the library by itself, and
 * the mini player shows the song it plays. The screen is saved as start.png in the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        PlayerFixture.addSongs(new String[]{"Morning", "Noon", "Night"});
        MusicService service = PlayerFixture.startService();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerFixture.waitFor(MusicController::isRunning);
        main.findViewById(R.id.play_pause).performClick();

        TextView title = main.findViewById(R.id.title);
        PlayerFixture.waitFor(() -> service.isPlaying() && title.getText().toString().equals(service.getTitle()));
        assertTrue(Arrays.asList("Morning", "Noon", "Night").contains(service.getTitle()));
        assertEquals("Artist " + service.getTitle(), ((TextView) main.findViewById(R.id.artist)).getText().toString());
        PlayerFixture.screenshot(main, "start.png");
    }
}
