// Stand-in for the v7 NotificationCompat (obfuscated name android.support.v7.app.m); m.b_2 is its Builder,
// which adds nothing the callers use to the v4 Builder (android.support.v4.app.ai.d) it extends.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.app.ai;

public class m {

    /** v7 NotificationCompat.Builder. */
    public static class b_2 extends ai.d {
        public b_2(Context context) {
            super(context);
        }
    }
}
