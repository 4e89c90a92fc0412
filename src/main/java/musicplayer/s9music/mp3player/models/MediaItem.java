package musicplayer.s9music.mp3player.models;

/**
 * A library item that has a title to show.
 */
public abstract class MediaItem {

    public abstract String getTitle();
}
