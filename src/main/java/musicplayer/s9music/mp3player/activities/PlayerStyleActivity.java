/*
 * Shows the player style names as a single-choice list with the saved style checked. Row i shows
 * names[i] and stands for ids[i], so the two arrays are read as parallel. Picking a different id
 * saves it under "nowplaying_fragment_id" and sets AppSettings' player-style-changed flag. Any
 * pick closes the screen.
 */
package musicplayer.s9music.mp3player.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.utils.AppSettings;

/**
 * Lists the now-playing styles with the one in use checked. A pick of another style is saved and
 * flagged, so the player screen changes to it when it comes back.
 */
public class PlayerStyleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_style);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.player_style);

        String[] styleIds = getResources().getStringArray(R.array.player_style_ids);
        SharedPreferences prefs = getSharedPreferences("fragment_id", MODE_PRIVATE);
        // "timber7" counts as the current style when none has been saved.
        String current = prefs.getString("nowplaying_fragment_id", "timber7");
        ListView list = findViewById(R.id.style_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.player_style_names)));
        // The saved id's index in the ids array picks the checked row.
        list.setItemChecked(Arrays.asList(styleIds).indexOf(current), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing the style already in use writes nothing and leaves the flag unset.
            if (!styleIds[position].equals(current)) {
                prefs.edit().putString("nowplaying_fragment_id", styleIds[position]).apply();
                AppSettings.getInstance(this).setPlayerStyleChanged(true);
            }
            // Runs for every pick, changed or not.
            finish();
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
