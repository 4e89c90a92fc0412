package zalmenix.s9player.edge.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.afollestad.appthemeengine.ATEActivity;

import zalmenix.s9player.edge.utils.LocaleHelper;
import zalmenix.s9player.edge.utils.Preferences;
import zalmenix.s9player.edge.utils.ScreenTracker;
import zalmenix.s9player.edge.utils.ThemeUtils;

public class BaseThemedActivity extends ATEActivity  {

    @Override
    public String a() {
        return ThemeUtils.getThemeKey(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Add support to change the media volume of the app
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase, Preferences.getInstance(newBase).getLanguage()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenTracker.trackScreen(getClass().getSimpleName());
    }

}
