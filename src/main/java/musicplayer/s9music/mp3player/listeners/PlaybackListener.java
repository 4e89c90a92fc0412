package musicplayer.s9music.mp3player.listeners;

/**
 * What a screen's fragments hear of the player, through BaseActivity.addPlaybackListener.
 */
public interface PlaybackListener {

    void onPlayStarted();

    void onPlayStopped();

    /**
     * The current song's album changed, or the library's covers may have.
     */
    void onAlbumChanged();

    /**
     * The player went idle, or the service went away.
     */
    void onPlayerReset();
}
