package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.utils.AppSettings;

/**
 * The launcher screen: a toolbar whose menu opens the scan and theme colour screens, a content area
 * (R.id.fragment_container, where the mini player opens the play queue) and the mini player.
 */
public class MainActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scan:
                startActivity(new Intent(this, ScanActivity.class));
                return true;
            case R.id.action_theme:
                startActivity(new Intent(this, ThemeColorChooserActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }
}
