package musicplayer.s9music.mp3player.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand. The Application class fills it
 * before any component starts.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
