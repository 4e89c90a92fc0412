// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player): the real one is a native (FFmpeg)
// decoder that can't be had here, so this plain stand-in hands every call on to an android.media.MediaPlayer.
// It decodes only what the platform player decodes, and it never chains a next player.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends PlatformMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    public IjkMediaPlayer() {
    }

    /**
     * Options steer the native decoder, which is not here; the platform player has no such options, so they are
     * accepted and dropped (the one the service sets, "start-on-prepared" = 0, is already how MediaPlayer behaves).
     */
    public void setOption(int category, String name, long value) {
    }

    /** The native player has no gapless chaining: the caller starts the next player itself on completion. */
    @Override
    public void setNextMediaPlayer(IMediaPlayer next) {
    }
}
