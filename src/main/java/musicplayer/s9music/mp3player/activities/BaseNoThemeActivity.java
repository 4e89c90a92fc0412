/*
 * Gives screens without the theme engine a bound playback service and a Messenger the service can
 * post to. onCreate binds and builds the handler and Messenger, the connection callback registers
 * the Messenger, and handleMessage maps each action to one of three hooks that subclasses
 * override. onDestroy unregisters, drops pending messages and unbinds.
 */
package musicplayer.s9music.mp3player.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.ui.MessagePopup;
import musicplayer.s9music.mp3player.helpers.WeakHandler;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.LocaleUtils;

public class BaseNoThemeActivity extends AppCompatActivity implements ServiceConnection, WeakHandler.Callback {

    private MusicController.ServiceToken playerConnection;
    private WeakHandler<BaseNoThemeActivity> handler;
    // the service's messages to its clients (e.g. "player inactive") come in through this
    private Messenger messenger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds on every create, with no storage permission check, unlike BaseActivity; the token
        // is kept for unbinding in onDestroy.
        playerConnection = MusicController.bindToService(this, this);
        handler = new WeakHandler<>(this);
        // The Messenger wraps the handler, so the handler must exist first.
        messenger = new Messenger(handler);

        //Add support to change the media volume of the app
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any resource is read, makes strings and layouts use the language
        // chosen in AppSettings.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, AppSettings.getInstance(newBase).getLanguage()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen; it does nothing unless a subclass overrides
        // onMetaChanged.
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        // This callback arrives after onCreate has returned, so messenger is already set.
        MusicController.addClient(messenger);
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicController.removeClient(messenger);
        // Dropping queued messages keeps them from reaching handleMessage after destroy;
        // removeClient above runs even without a binding token.
        handler.removeCallbacksAndMessages(null);
        if (playerConnection != null) {
            MusicController.unbindFromService(playerConnection);
            playerConnection = null;
        }
    }

    public void onMetaChanged() {
    }

    public void onContentRefresh() {
    }

    public void onPlaylistChanged() {
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 256 is handled; obj must then be a Bundle whose MSG_ACTION_WHAT entry names
        // the action, and unknown actions are ignored.
        if (msg.what == 256) {
            Bundle bundle = (Bundle) msg.obj;
            switch (bundle.getString("MSG_ACTION_WHAT")) {
                case "musicplayer.s9music.mp3player.metachanged":
                    onMetaChanged();
                    break;

                // A play state change goes to the same hook as a new song.
                case "musicplayer.s9music.mp3player.playstatechanged":
                    onMetaChanged();
                    break;

                case "musicplayer.s9music.mp3player.refresh":
                    onContentRefresh();
                    break;

                case "musicplayer.s9music.mp3player.playlistchanged":
                    onPlaylistChanged();
                    break;

                case "musicplayer.s9music.mp3player.trackerror":
                    String errorMsg = getString(R.string.error_playing_track, bundle.getString("trackname"));
                    MessagePopup.make(this, errorMsg, false, 0).show();
                    break;

                default:
                    break;
            }
        }
    }
}
