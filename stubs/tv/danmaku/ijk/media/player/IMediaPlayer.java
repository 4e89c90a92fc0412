// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player): the player interface the music service
// drives, with the members it calls (prepare, setNextMediaPlayer and setAudioSessionId come from
// android.media.MediaPlayer, which the real ijkplayer interface lacks).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IMediaPlayer {

    void setWakeMode(Context context, int mode);

    void release();

    void reset();

    void setOnPreparedListener(OnPreparedListener listener);

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(String path) throws IOException;

    void setAudioStreamType(int streamType);

    void prepare() throws IOException;

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setNextMediaPlayer(IMediaPlayer next);

    void setAudioSessionId(int sessionId);

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long msec);

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
