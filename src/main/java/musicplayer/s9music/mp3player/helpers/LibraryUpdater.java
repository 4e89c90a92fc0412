package musicplayer.s9music.mp3player.helpers;

import android.content.Context;
import android.content.Intent;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.MusicService;

/**
 * Has the service send its refresh broadcast, with the playback extras, to the screens and widgets.
 */
public class LibraryUpdater {

    /**
     * Through the bound service when there is one, otherwise by starting it with the refresh action.
     */
    public static void refresh(Context context) {
        if (MusicController.isRunning()) {
            MusicController.refresh();
        } else {
            context.startService(new Intent(context, MusicService.class)
                    .setAction("musicplayer.s9music.mp3player.refresh"));
        }
    }
}
