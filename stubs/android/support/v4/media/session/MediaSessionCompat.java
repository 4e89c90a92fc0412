// Stand-in for the support library's MediaSessionCompat (members obfuscated; its Callback is a_2):
// wraps the framework's android.media.session.MediaSession, whose callbacks are handed on to the a_2 callback.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    /** setCallback(Callback) */
    public void a(a_2 callback) {
        session.setCallback(callback == null ? null : new Relay(callback));
    }

    /** setFlags(int) */
    @SuppressWarnings("deprecation")
    public void a(int flags) {
        session.setFlags(flags);
    }

    /** release() */
    public void a() {
        session.release();
    }

    /** setActive(boolean) */
    public void a(boolean active) {
        session.setActive(active);
    }

    /** setMetadata(MediaMetadataCompat) */
    public void a(MediaMetadataCompat metadata) {
        session.setMetadata(metadata == null ? null : metadata.getMediaMetadata());
    }

    /** setPlaybackState(PlaybackStateCompat) */
    public void a(PlaybackStateCompat state) {
        session.setPlaybackState(state == null ? null : state.state);
    }

    /**
     * MediaSessionCompat.Callback: every method does nothing unless overridden. (No fields or member types
     * here: MusicService subclasses it anonymously and uses fully qualified names inside.)
     */
    public abstract static class a_2 {
        public a_2() {
        }

        /** onMediaButtonEvent(Intent); false lets the framework turn the button into onPlay/onPause/... */
        public boolean a(Intent mediaButtonEvent) {
            return false;
        }

        /** onPlay() */
        public void b() {
        }

        /** onPause() */
        public void c() {
        }

        /** onSkipToNext() */
        public void d() {
        }

        /** onSkipToPrevious() */
        public void e() {
        }

        /** onStop() */
        public void h() {
        }

        /** onSeekTo(long) */
        public void b(long pos) {
        }
    }

    /** The framework callback that hands each call on to the code's a_2 callback. */
    private static final class Relay extends MediaSession.Callback {
        private final a_2 callback;

        Relay(a_2 callback) {
            this.callback = callback;
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            return callback.a(mediaButtonIntent) || super.onMediaButtonEvent(mediaButtonIntent);
        }

        @Override
        public void onPlay() {
            callback.b();
        }

        @Override
        public void onPause() {
            callback.c();
        }

        @Override
        public void onSkipToNext() {
            callback.d();
        }

        @Override
        public void onSkipToPrevious() {
            callback.e();
        }

        @Override
        public void onStop() {
            callback.h();
        }

        @Override
        public void onSeekTo(long pos) {
            callback.b(pos);
        }
    }
}
