package musicplayer.s9music.mp3player.utils;

/**
 * Switches for the developer screens, off until turned on at run time.
 */
public class DebugFlags {
    public static boolean debugEnabled = false;
}
