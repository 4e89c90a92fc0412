package musicplayer.s9music.mp3player.lastfmapi.models;

/**
 * One played song to scrobble: artist, track title and when it started, in seconds since the
 * epoch.
 */
public class ScrobbleQuery {

    public final String artist;
    public final String track;
    public final long timestamp;

    public ScrobbleQuery(String artist, String track, long timestamp) {
        this.artist = artist;
        this.track = track;
        this.timestamp = timestamp;
    }
}
