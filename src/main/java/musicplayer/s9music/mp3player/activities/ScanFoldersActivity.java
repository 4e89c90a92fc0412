package musicplayer.s9music.mp3player.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.ThemeColorModel;

/**
 * Hosts ScanFoldersFragment, whose OK button sets this screen's result (the picked folders under
 * "ScanFolders") and closes it. Back or home closes it without a result.
 */
public class ScanFoldersActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_folders);
        if (ThemeColorModel.isDarkTheme(this)) {
            applyDarkTheme(this);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.scan_folders);
        // After a re-creation the fragment manager has put the fragment back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ScanFoldersFragment()).commit();
        }
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
