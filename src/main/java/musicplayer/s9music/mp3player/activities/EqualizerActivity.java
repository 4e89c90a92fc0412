/*
 * Lets the user switch the equalizer of the playing session on or off and choose one of its
 * presets. It uses the EqualizerService equalizer. If there is none yet, it asks MusicController
 * for the session and starts one there with the saved state. The switch and the list act on
 * whatever equalizer the service holds at the moment of each change.
 */
package musicplayer.s9music.mp3player.activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import musicplayer.s9music.mp3player.EqualizerService;
import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;

/**
 * Turns the equalizer on the player's audio session on and off and picks its preset. Without an
 * equalizer (nothing bound, or the device has none) the screen says so and offers nothing.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.equalizer);

        Switch enabled = findViewById(R.id.equalizer_switch);
        TextView status = findViewById(R.id.equalizer_status);
        ListView presets = findViewById(R.id.preset_list);

        Equalizer equalizer = EqualizerService.getEqualizer();
        if (equalizer == null) {
            // A session of 0 is MusicController's answer when nothing is bound, so no equalizer is
            // tried.
            int sessionId = MusicController.getAudioSessionId();
            if (sessionId != 0) {
                EqualizerService.startWithSession(this, true, sessionId);
                equalizer = EqualizerService.getEqualizer();
            }
        }
        // Either there was no session or startWithSession failed. The disabled switch and the
        // status text are all the screen shows.
        if (equalizer == null) {
            enabled.setEnabled(false);
            status.setVisibility(View.VISIBLE);
            return;
        }

        // Row i holds the name of preset i, so a list position is used directly as the preset
        // number.
        String[] names = new String[equalizer.getNumberOfPresets()];
        for (short i = 0; i < names.length; i++) {
            names[i] = equalizer.getPresetName(i);
        }
        presets.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        presets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Left at -1 when the engine throws, and the range check below then checks no row.
        int current = -1;
        try {
            current = equalizer.getCurrentPreset();
        } catch (RuntimeException e) {
            // An effect engine that does not report its preset leaves none checked.
            e.printStackTrace();
        }
        // getCurrentPreset can give -1 after bands were set by hand, so no row is checked.
        if (current >= 0 && current < names.length) {
            presets.setItemChecked(current, true);
        }
        enabled.setChecked(equalizer.getEnabled());
        // The preset list is usable only while the equalizer is on.
        presets.setEnabled(equalizer.getEnabled());

        // The service's current equalizer is read at each change: a new session replaces it.
        enabled.setOnCheckedChangeListener((button, isChecked) -> {
            Equalizer active = EqualizerService.getEqualizer();
            if (active != null) {
                active.setEnabled(isChecked);
            }
            presets.setEnabled(isChecked);
        });
        presets.setOnItemClickListener((parent, view, position, id) -> {
            Equalizer active = EqualizerService.getEqualizer();
            // The count is checked on the active equalizer, which can differ from the one that
            // filled the list.
            if (active != null && position < active.getNumberOfPresets()) {
                active.usePreset((short) position);
            }
        });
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
