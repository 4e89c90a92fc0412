/*
 * Hosts the play-queue screen: onCreate inflates the layout, calls applyDarkTheme when
 * ThemeColorModel reports the dark theme, and puts a new QueueFragment into the container. It logs
 * an analytics event when opened from the standard widget and logs the screen on every start. The
 * home button closes it, and its theme style comes from the dark_theme preference.
 */
package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.fragments.QueueFragment;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.utils.Analytics;

public class QueueActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        if (ThemeColorModel.isDarkTheme(this)) {
            applyDarkTheme((Activity) this);
        }
        QueueFragment fragment = new QueueFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A failing fragment transaction is only printed, so the activity stays open with an empty
        // container instead of crashing.
        try {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (getIntent() != null) {
            // Only launches whose intent carries the Sender extra StandardWidget are logged; a
            // missing extra gives null, which equals() treats as no match.
            if ("StandardWidget".equals(getIntent().getStringExtra("Sender"))) {

                Analytics.logEvent(this, "标准小插件播放器", "队列", "");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logScreen(this, "播放队列界面");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Other menu items are reported as unhandled without asking the superclass.
        return false;
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }
}
