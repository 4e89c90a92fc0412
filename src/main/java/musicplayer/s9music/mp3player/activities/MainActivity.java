package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.utils.AppSettings;

/**
 * The launcher screen: a content area (R.id.fragment_container, where the mini player opens the
 * play queue) above the mini player.
 */
public class MainActivity extends BaseActivity implements com.afollestad.appthemeengine.a.a_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (ThemeColorModel.isDarkTheme(this)) {
            applyDarkTheme((Activity) this);
        }
        if (savedInstanceState == null) {
            addQuickControls();
            // The ad screens wait for a few starts (AppSettings.getUseCount).
            AppSettings.getInstance(this).increaseUseCount();
        }
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }
}
