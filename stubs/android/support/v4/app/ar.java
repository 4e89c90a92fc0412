// Stand-in for the support library's NotificationManagerCompat (obfuscated name android.support.v4.app.ar):
// wraps the real android.support.v4.app.NotificationManagerCompat and hands every call on.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class ar {
    private final NotificationManagerCompat manager;

    private ar(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    /** from(Context) */
    public static ar a(Context context) {
        return new ar(NotificationManagerCompat.from(context));
    }

    /** cancel(int) */
    public void a(int id) {
        manager.cancel(id);
    }

    /** notify(int, Notification) */
    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
