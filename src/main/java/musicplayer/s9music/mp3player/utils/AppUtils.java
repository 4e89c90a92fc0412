package musicplayer.s9music.mp3player.utils;

import android.content.Context;

public class AppUtils {

    /**
     * Where a queued track came from. The id is what crosses the service binder.
     */
    public enum SourceType {
        NA(0);

        public final int id;

        SourceType(int id) {
            this.id = id;
        }

        public static SourceType fromId(int id) {
            for (SourceType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return NA;
        }
    }

    public static int getAccentColor(Context context) {
        return com.afollestad.appthemeengine.e.e(context, ThemeHelper.getThemeKey(context));
    }
}
