package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.appthemeengine.ATEActivity;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.LocaleUtils;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

public class BaseThemedActivity extends ATEActivity  {

    @Override
    public String getATEKey() {
        return ThemeHelper.getThemeKey(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Add support to change the media volume of the app
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, AppSettings.getInstance(newBase).getLanguage()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, getClass().getSimpleName());
    }

    /**
     * The dark variant, for screens that call it after setContentView while the dark theme is
     * chosen.
     */
    public void applyDarkTheme(Activity activity) {
        paintDark(activity);
    }

    /**
     * Dark window and content background and a black status bar, over whatever the layout set.
     */
    static void paintDark(Activity activity) {
        int background = activity.getColor(R.color.background_dark);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.black));
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            root.setBackgroundColor(background);
        }
    }

}
