// Stand-in for the support library's NotificationCompat (obfuscated name android.support.v4.app.ai) and its
// Builder (ai.d): ai.d wraps the real android.support.v4.app.NotificationCompat.Builder and hands every call on.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class ai {

    /** NotificationCompat.Builder. */
    public static class d {
        private final NotificationCompat.Builder builder;

        // The callers create no notification channel, so the channel-less constructor is used.
        @SuppressWarnings("deprecation")
        public d(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** setSmallIcon(int) */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContent(RemoteViews) */
        public d a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** setContentIntent(PendingIntent) */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setWhen(long) */
        public d a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setDeleteIntent(PendingIntent) */
        public d b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** setShowWhen(boolean) */
        public d a(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** build() */
        public Notification a() {
            return builder.build();
        }
    }
}
