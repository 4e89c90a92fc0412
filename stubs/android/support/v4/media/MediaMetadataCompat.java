// Stand-in for the support library's MediaMetadataCompat (members obfuscated; its Builder is a_2):
// wraps the framework's android.media.MediaMetadata.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

public final class MediaMetadataCompat {
    private final MediaMetadata metadata;

    private MediaMetadataCompat(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /** The framework metadata, for MediaSessionCompat.setMetadata (the real compat class has the same method). */
    public MediaMetadata getMediaMetadata() {
        return metadata;
    }

    /** MediaMetadataCompat.Builder over MediaMetadata.Builder. */
    public static final class a_2 {
        private final MediaMetadata.Builder builder = new MediaMetadata.Builder();

        public a_2() {
        }

        /** putString(String, String) */
        public a_2 a(String key, String value) {
            builder.putString(key, value);
            return this;
        }

        /** putLong(String, long) */
        public a_2 a(String key, long value) {
            builder.putLong(key, value);
            return this;
        }

        /** putBitmap(String, Bitmap) */
        public a_2 a(String key, Bitmap value) {
            builder.putBitmap(key, value);
            return this;
        }

        /** build() */
        public MediaMetadataCompat a() {
            return new MediaMetadataCompat(builder.build());
        }
    }
}
