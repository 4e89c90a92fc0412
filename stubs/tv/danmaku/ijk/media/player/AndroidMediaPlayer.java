// Stand-in for ijkplayer's AndroidMediaPlayer (tv.danmaku.ijk.media.player): IMediaPlayer over
// android.media.MediaPlayer, handing every call on and reporting itself to the listeners.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends PlatformMediaPlayer {

    public AndroidMediaPlayer() {
    }

    /**
     * Chains gaplessly only to another AndroidMediaPlayer; any other player is not chained (the caller starts it
     * itself when this one completes).
     */
    @Override
    public void setNextMediaPlayer(IMediaPlayer next) {
        mediaPlayer.setNextMediaPlayer(next instanceof AndroidMediaPlayer ? ((AndroidMediaPlayer) next).mediaPlayer : null);
    }
}
