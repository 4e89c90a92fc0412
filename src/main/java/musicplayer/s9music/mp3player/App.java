/*
 * Gives AppContextHolder the application context when the process starts, before any activity or
 * service is created.
 */
package musicplayer.s9music.mp3player;

import android.app.Application;

import musicplayer.s9music.mp3player.utils.AppContextHolder;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.getInstance().init(this);
    }
}
