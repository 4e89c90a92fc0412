package musicplayer.s9music.mp3player.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.appthemeengine.ATEActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.ui.MessagePopup;
import musicplayer.s9music.mp3player.helpers.WeakHandler;
import musicplayer.s9music.mp3player.listeners.PlaybackListener;
import musicplayer.s9music.mp3player.permission.PermissionChecker;
import musicplayer.s9music.mp3player.subfragments.QuickControlsFragment;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.ErrorLogger;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.LocaleUtils;
import musicplayer.s9music.mp3player.utils.PlayerState;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

/**
 * Binds the playback service for its screen, registers the screen's Messenger with it, and turns
 * the service's broadcasts into the hooks below (onMetaChanged, onContentRefresh,
 * onPlaylistChanged) and into the PlaybackListener callbacks of the fragments that registered.
 */
public class BaseActivity extends ATEActivity implements ServiceConnection, WeakHandler.Callback {
    /**
     * The service tells its clients with this message that the player went idle.
     */
    private static final int MSG_PLAYER_INACTIVE = 8192;
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private MusicController.ServiceToken playerConnection;
    private WeakHandler<BaseActivity> handler = null;
    private Messenger messenger;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * What the listeners were last told: null until the first broadcast (or service connection)
     * reports a song or a play state.
     */
    private Boolean lastPlaying = null;
    private Long lastAlbumId = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.needsRuntimePermission()) {
            if (PermissionChecker.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                bindPlayerService();
            }
        } else {
            bindPlayerService();
        }
        handler = new WeakHandler<>(this);
        messenger = new Messenger(handler);
        //Add support to change the media volume of the app
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        subscribeBroadcasts();
    }

    protected void bindPlayerService() {
        if (playerConnection == null) {
            playerConnection = MusicController.bindToService(this, (ServiceConnection) this);
        }
    }

    private void subscribeBroadcasts() {
        PlayerState.ensureInitialized();
        disposables.add(PlayerState.actions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    final String action = intent.getAction();
                    Log.e("BaseActivity", "receive action:" + action);
                    switch (action) {
                        case "musicplayer.s9music.mp3player.metachanged":
                            onMetaChanged();
                            break;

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
                            String errorMsg = getString(R.string.error_playing_track, intent.getStringExtra("trackname"));
                            MessagePopup.make(this, errorMsg, false, 0).show();
                            break;

                        default:
                            break;
                    }
                }, e -> {
                    ErrorLogger.log("BaseActivity", "PlayerPresenter: Error sending broadcast", e);
                }));
    }


    public void sendDelayedMessage(Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        } else {
            msg.recycle();
            Log.d("BaseActivity", "msg dropped");
        }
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMetaChanged();
            }
        }, 100);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        MusicController.addClient(messenger);
        // The service answers with a refresh broadcast carrying its current song and play state.
        MusicController.refresh();
        onMetaChanged();
    }


    @Override
    public void onServiceDisconnected(final ComponentName name) {
        onPlayerReset();
    }

    /**
     * Tells the listeners that the player went idle or away, and forgets what they were told, so
     * the next song and play state reach them again.
     */
    protected void onPlayerReset() {
        lastPlaying = null;
        lastAlbumId = null;
        for (final PlaybackListener pl : new ArrayList<>(listeners)) {
            if (pl != null) {
                pl.onPlayerReset();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerConnection != null) {
            MusicController.removeClient(messenger);
            MusicController.unbindFromService(playerConnection);
            playerConnection = null;
        }
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        listeners.clear();
    }

    /**
     * The song or the play state may have changed: PlayerState already holds the new ones when
     * the broadcast arrives. The listeners hear of a new album or a new play state, each once.
     */
    public void onMetaChanged() {
        if (PlayerState.currentSong != null) {
            final long albumId = PlayerState.currentSong.albumId;
            if (lastAlbumId == null || lastAlbumId != albumId) {
                lastAlbumId = albumId;
                for (final PlaybackListener pl : new ArrayList<>(listeners)) {
                    if (pl != null) {
                        pl.onAlbumChanged();
                    }
                }
            }
        }
        final boolean playing = PlayerState.isPlaying;
        if (lastPlaying == null || lastPlaying != playing) {
            lastPlaying = playing;
            for (final PlaybackListener pl : new ArrayList<>(listeners)) {
                if (pl != null) {
                    if (playing) {
                        pl.onPlayStarted();
                    } else {
                        pl.onPlayStopped();
                    }
                }
            }
        }
    }

    /**
     * The library changed (a scan, or tags and covers saved): the listeners reload the album art,
     * which may be new.
     */
    public void onContentRefresh() {
        for (final PlaybackListener pl : new ArrayList<>(listeners)) {
            if (pl != null) {
                pl.onAlbumChanged();
            }
        }
    }

    /**
     * A playlist changed; screens that show playlists override this.
     */
    public void onPlaylistChanged() {
    }

    public void addPlaybackListener(final PlaybackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlaybackListener(final PlaybackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The dark variant, for screens that call it after setContentView while the dark theme is
     * chosen: dark window and content background, black status bar.
     */
    public void applyDarkTheme(Activity activity) {
        BaseThemedActivity.paintDark(activity);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        com.afollestad.appthemeengine.ATE.applyMenu(this, getATEKey(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public String getATEKey() {
        return ThemeHelper.getThemeKey(this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_PLAYER_INACTIVE) {
            onPlayerReset();
        } else if (msg.what == 256) {
            Bundle bundle = (Bundle) msg.obj;
            switch (bundle.getString("MSG_ACTION_WHAT")) {
                case "musicplayer.s9music.mp3player.metachanged":
                    onMetaChanged();
                    break;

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

    protected void addQuickControls() {
        try {
            QuickControlsFragment mQuickControlsFragment = new QuickControlsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.quickcontrols_container, mQuickControlsFragment).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
