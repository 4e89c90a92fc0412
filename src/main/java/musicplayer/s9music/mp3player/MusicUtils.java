package musicplayer.s9music.mp3player;

/**
 * The two ids the service hands out through getFirstId and getSecondId. Their setters on the
 * binder keep nothing, so both stay at their first value.
 */
public class MusicUtils {

    private static final int FIRST_ID = 0;
    private static final int SECOND_ID = 0;

    public static int getFirstId() {
        return FIRST_ID;
    }

    public static int getSecondId() {
        return SECOND_ID;
    }
}
