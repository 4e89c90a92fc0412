/*
 * Writes diagnostics to the Android log: instances log at info level, tagged with their context's
 * simple class name, while the static log reports a throwable at error level under any tag.
 */
package musicplayer.s9music.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * Diagnostics, written to the log.
 */
public class ErrorLogger {
    private final String tag;

    private ErrorLogger(String tag) {
        this.tag = tag;
    }

    public static ErrorLogger create(Context context) {
        return new ErrorLogger(context.getClass().getSimpleName());
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
