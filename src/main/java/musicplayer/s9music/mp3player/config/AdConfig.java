package musicplayer.s9music.mp3player.config;

/**
 * Whether one kind of ad is shown, and the least time between two of them.
 */
public class AdConfig {

    private final boolean enable;
    private final long interval;

    public AdConfig(boolean enable, long interval) {
        this.enable = enable;
        this.interval = interval;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * In milliseconds.
     */
    public long getInterval() {
        return interval;
    }
}
