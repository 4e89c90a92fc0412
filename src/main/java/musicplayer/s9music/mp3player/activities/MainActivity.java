package musicplayer.s9music.mp3player.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.permission.PermissionChecker;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;

/**
 * The launcher screen: a content area (R.id.fragment_container, where the mini player opens the
 * play queue) above the mini player. Asks once for the storage permission the service needs and
 * binds the service when it is granted.
 */
public class MainActivity extends BaseActivity implements com.afollestad.appthemeengine.a.a_2 {
    private static final int REQUEST_STORAGE = 1;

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
        if (AppUtils.needsRuntimePermission()
                && !PermissionChecker.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        logSender(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        logSender(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindPlayerService();
        }
    }

    /**
     * The widgets and the notification open this screen with a "Sender" extra, for analytics
     * only.
     */
    private void logSender(Intent intent) {
        if (intent == null) {
            return;
        }
        String sender = intent.getStringExtra("Sender");
        if ("Notification".equals(sender)) {
            Analytics.logEvent(this, "通知栏播放器", "主界面", "");
        } else if ("SmallWidget".equals(sender)) {
            Analytics.logEvent(this, "小插件播放器", "主界面", "");
        } else if ("StandardWidget".equals(sender)) {
            Analytics.logEvent(this, "标准小插件播放器", "主界面", "");
        }
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }
}
