package musicplayer.s9music.mp3player.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.afollestad.appthemeengine.ATEActivity;

/**
 * Tells the screens already open when the theme colour changes: from the first change on, each
 * themed screen re-applies the theme config (its status bar) whenever it is shown again. The views
 * that read the colour themselves (the mini player) do so when they start.
 */
public class ThemeChangeNotifier implements Application.ActivityLifecycleCallbacks {
    private static final ThemeChangeNotifier INSTANCE = new ThemeChangeNotifier();

    private Application application;

    public static ThemeChangeNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Safe to call more than once: the screens are followed once per application.
     */
    public void notifyThemeChanged(Activity activity) {
        Application app = activity.getApplication();
        if (app != application) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ATEActivity) {
            com.afollestad.appthemeengine.ATE.postApply(activity, ((ATEActivity) activity).getATEKey());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
