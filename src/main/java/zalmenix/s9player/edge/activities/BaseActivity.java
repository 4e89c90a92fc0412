package zalmenix.s9player.edge.activities;

import android.Manifest;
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
import android.view.View;

import com.afollestad.appthemeengine.ATEActivity;

import java.util.ArrayList;

import zalmenix.s9player.edge.MusicServiceHelper;
import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.widgets.MessageHelper;
import zalmenix.s9player.edge.helpers.WeakHandler;
import zalmenix.s9player.edge.listeners.PlayerListener;
import zalmenix.s9player.edge.permissions.PermissionUtils;
import zalmenix.s9player.edge.slidinguppanel.SlidingUpPanelLayout;
import zalmenix.s9player.edge.subfragments.QuickControlsFragment;
import zalmenix.s9player.edge.utils.AppUtils;
import zalmenix.s9player.edge.utils.ErrorLogger;
import zalmenix.s9player.edge.utils.EventTracker;
import zalmenix.s9player.edge.utils.LocaleHelper;
import zalmenix.s9player.edge.utils.MetadataCache;
import zalmenix.s9player.edge.utils.Navigator;
import zalmenix.s9player.edge.utils.Preferences;
import zalmenix.s9player.edge.utils.ScreenTracker;
import zalmenix.s9player.edge.utils.ThemeUtils;

public class BaseActivity extends ATEActivity implements ServiceConnection, WeakHandler.HandlerCallback, PlayerListener {
    private final ArrayList<PlayerListener> listeners = new ArrayList<>();
    private MusicServiceHelper.ServiceToken playerConnection;
    private WeakHandler<BaseActivity> handler = null;
    private Messenger messenger;
    private a.b.b.a_2 disposables = new a.b.b.a_2();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.needsPermissionCheck()) {
            if (PermissionUtils.hasPermission((Context) this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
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
        playerConnection = MusicServiceHelper.bindToService(this, (ServiceConnection) this);
    }

    private void subscribeBroadcasts() {
        MetadataCache.init();
        disposables.a(MetadataCache.broadcastSubject
                .a(a.b.a.b.a_2.a())
                .a(intent -> {
                    final String action = intent.getAction();
                    Log.e("BaseActivity", "receive action:" + action);
                    switch (action) {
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
                            String errorMsg = getString(R.string.error_playing_track, intent.getStringExtra("trackname"));
                            MessageHelper.make(this, errorMsg, false, 0).show();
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMetaChanged();
            }
        }, 100);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        onMetaChanged();
        onPlayerReady();
    }


    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    @Override
    public void onPlayerReady() {
        for (final PlayerListener pl : listeners) {
            if (pl != null) {
                pl.onPlayerReady();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerConnection != null) {
            MusicServiceHelper.unbindFromService(playerConnection);
            playerConnection = null;
        }
        disposables.c();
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

    public void addListener(final PlayerListener listener) {
        if (listener == this) {
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }

        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(final PlayerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        com.afollestad.appthemeengine.a_2.a(this, a(), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_search:
                EventTracker.logEvent(BaseActivity.this, "首页", "Search", "");
                Navigator.navigateToSearch(this);
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public String a() {
        return ThemeUtils.getThemeKey(this);
    }

    public void setupSlidingPanel(SlidingUpPanelLayout slidingPanelLayout) {

        slidingPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void a(View panel, float slideOffset) {
                MetadataCache.panelAlphaSubject.a_(1 - slideOffset);
            }

            @Override
            public void a(View panel) {
                MetadataCache.panelAlphaSubject.a_(1f);
            }

            @Override
            public void c(View panel) {
            }

            @Override
            public void b(View panel) {
                MetadataCache.panelAlphaSubject.a_(0f);
            }

            @Override
            public void d(View panel) {
            }
        });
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

    protected void addQuickControls() {
        try {
            QuickControlsFragment mQuickControlsFragment = new QuickControlsFragment();
            getSupportFragmentManager().a().b(R.id.quickcontrols_container, mQuickControlsFragment).c();
        } catch (Throwable e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
    }

}
