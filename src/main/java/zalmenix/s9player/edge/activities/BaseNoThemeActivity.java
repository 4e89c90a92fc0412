package zalmenix.s9player.edge.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import zalmenix.s9player.edge.MusicServiceHelper;
import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.widgets.MessageHelper;
import zalmenix.s9player.edge.helpers.WeakHandler;
import zalmenix.s9player.edge.listeners.PlayerListener;
import zalmenix.s9player.edge.utils.AppUtils;
import zalmenix.s9player.edge.utils.LocaleHelper;
import zalmenix.s9player.edge.utils.Navigator;
import zalmenix.s9player.edge.utils.Preferences;
import zalmenix.s9player.edge.utils.ScreenTracker;

public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection, WeakHandler.HandlerCallback, PlayerListener {

    private MusicServiceHelper.ServiceToken playerConnection;
    private WeakHandler<BaseNoThemeActivity> handler;
    private final ArrayList<PlayerListener> listeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerConnection = MusicServiceHelper.bindToService(this, this);
        handler = new WeakHandler<>(this);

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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerConnection != null) {
            MusicServiceHelper.unbindFromService(playerConnection);
            playerConnection = null;
        }
        listeners.clear();
        AppUtils.cleanUp();
    }

    @Override
    public void onMetaChanged() {
        for (final PlayerListener pl : listeners) {
            if (pl != null) {
                pl.onMetaChanged();
            }
        }
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onRefresh() {
        for (final PlayerListener pl : listeners) {
            if (pl != null) {
                pl.onRefresh();
            }
        }

    }

    @Override
    public void onPlaylistChanged() {
        for (final PlayerListener pl : listeners) {
            if (pl != null) {
                pl.onPlaylistChanged();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                Navigator.navigateToSearch(this);
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            Bundle bundle = (Bundle) msg.obj;
            switch (bundle.getString("MSG_ACTION_WHAT")) {
                case "zalmenix.s9player.edge.metachanged":
                    onMetaChanged();
                    break;

                case "zalmenix.s9player.edge.playstatechanged":
                    onMetaChanged();
                    break;

                case "zalmenix.s9player.edge.refresh":
                    onRefresh();
                    break;

                case "zalmenix.s9player.edge.playlistchanged":
                    onPlaylistChanged();
                    break;

                case "zalmenix.s9player.edge.trackerror":
                    String errorMsg = getString(R.string.error_playing_track, bundle.getString("trackname"));
                    MessageHelper.make(this, errorMsg, false, 0).show();
                    break;

                default:
                    break;
            }
        }
    }
}
