/*
 * Reports whether the given context currently holds a runtime permission, by comparing
 * checkSelfPermission's answer with PERMISSION_GRANTED.
 */
package musicplayer.s9music.mp3player.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
