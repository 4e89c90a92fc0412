package musicplayer.s9music.mp3player.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "m4a", "aac", "ogg", "oga", "opus", "flac", "wav", "wma", "amr", "mid", "midi", "3gp", "mka");

    /**
     * Whether the name ends in an audio file extension, in any case.
     */
    public static boolean isAudioFile(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && AUDIO_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
