package musicplayer.s9music.mp3player.storage;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The directory for edited covers in the app's files, ending in a separator so a name can be
     * appended.
     */
    public static String getCoverDirectory(Context context) {
        return new File(context.getFilesDir(), "covers").getAbsolutePath() + File.separator;
    }
}
