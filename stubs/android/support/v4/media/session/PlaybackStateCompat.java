// Stand-in for the support library's PlaybackStateCompat (members obfuscated; its Builder is a_2):
// wraps the framework's android.media.session.PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {
    final PlaybackState state;

    private PlaybackStateCompat(PlaybackState state) {
        this.state = state;
    }

    /** PlaybackStateCompat.Builder over PlaybackState.Builder. */
    public static final class a_2 {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        public a_2() {
        }

        /** setState(int, long, float) */
        public a_2 a(int state, long position, float playbackSpeed) {
            builder.setState(state, position, playbackSpeed);
            return this;
        }

        /** setActions(long) */
        public a_2 a(long actions) {
            builder.setActions(actions);
            return this;
        }

        /** build() */
        public PlaybackStateCompat a() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
