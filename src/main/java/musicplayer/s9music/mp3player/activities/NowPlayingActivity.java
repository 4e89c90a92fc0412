/*
 * Hosts the full-screen now-playing screen: a fragment picked by an id stored in the "fragment_id"
 * preferences is placed in the container, and the options menu and banner logic depend on the same
 * id. Ads are gated by timestamps in AppSettings compared with each ad config's interval: a banner
 * only for the "timber7" layout, an interstitial loaded on create once enough play time has built
 * up and shown on back press. onResume rebuilds the fragment when settings flag a changed player
 * style, and onDestroy clears subscriptions and removes the fragment before calling super.
 */
package musicplayer.s9music.mp3player.activities;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;

import java.util.Calendar;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.ads.BannerAds;
import musicplayer.s9music.mp3player.ads.InterstitialAds;
import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.config.AdConfig;
import musicplayer.s9music.mp3player.config.AdConfigs;
import musicplayer.s9music.mp3player.dialogs.AddPlaylistDialog;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.FullScreenLauncher;
import musicplayer.s9music.mp3player.utils.PlayerState;

public class NowPlayingActivity extends BaseActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer, ATEStatusBarCustomizer {

    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);

        setupFragment();
        showInterstitialAdIfDue();
    }

    /**
     * With no banner time stored, once use count exceeds 9 the current time is only recorded and
     * nothing loads; on later calls a banner loads only when at least the config interval has
     * passed since that time. Math.abs makes a stored time in the future count by its distance
     * from now.
     */
    private void showBannerAdIfDue() {
        AppSettings settings = AppSettings.getInstance(this);
        AdConfig adConfig = AdConfigs.getBannerConfig(this);
        if (adConfig.isEnable()) {
            if (settings.getLastBannerTime() == 0) {
                if (settings.getUseCount() > 9) {
                    settings.setLastBannerTime(System.currentTimeMillis());
                }
            } else {
                if (Math.abs(System.currentTimeMillis() - settings.getLastBannerTime()) < adConfig.getInterval()) {
                    Log.e("NowPlayingActivity", "Still in card time interval");
                } else {
                    Log.e("NowPlayingActivity", "load banner ad");
                    BannerAds.getInstance().load(this);
                }
            }
        }
    }

    /**
     * load an interstitial ad if it is due
     */
    private void showInterstitialAdIfDue() {
        // With no time stored, once use count exceeds 3 the stored time is set to now plus (one
        // day minus the interval), clamped at zero; with a one-hour interval that is now plus 23
        // h, so the interval check below first passes a day later. If the interval exceeds a day,
        // the clamp stores now and the ad becomes due after one interval.
        AppSettings settings = AppSettings.getInstance(this);
        AdConfig adConfig = AdConfigs.getInterstitialConfig(this);
        if (adConfig.isEnable()) {
            //no show time stored yet, only set the time for the next interstitial ad
            if (settings.getLastInterstitialTime() == 0) {
                //once the use count is over 3, set the stored time to now plus (one day - ad interval)
                if (settings.getUseCount() > 3) {
                    long timeInterval = 24 * 60 * 60 * 1000 - adConfig.getInterval();
                    timeInterval = Math.max(0, timeInterval);
                    AppSettings.getInstance(this).setLastInterstitialTime(timeInterval + System.currentTimeMillis());
                }
            } else {
                if ("online".equals("adTest")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(settings.getLastInterstitialTime());
                    Log.e("ad_log", "last interstital show time:" + calendar.getTime().toString());
                }
                long span = (System.currentTimeMillis() - settings.getLastInterstitialTime());
                if ("online".equals("adTest")) {
                    Log.e("ad_log", "interval:" + span + " interval control:" + adConfig.getInterval());
                }
                // Once the interval has elapsed, the play time is read on the io scheduler, and an
                // ad loads only if it is at least 5 * 60 (300); shorter play times just log.
                if (System.currentTimeMillis() - settings.getLastInterstitialTime() >= adConfig.getInterval()) {
                    subscriptions.add(Single.fromCallable(() -> MusicController.getPlayTime())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(playTime -> {
                                if (playTime < 5 * 60) {
                                    Log.e("ad_log", "Play time is less than 5 minutes");
                                } else {
                                    InterstitialAds.getInstance().load(this);
                                }
                            }, err -> err.printStackTrace()));
                }
            }
        }
    }

    private void setupFragment() {
        // Falls back to "timber7" when no id has been saved.
        String fragmentId = getSharedPreferences("fragment_id", MODE_PRIVATE)
                .getString("nowplaying_fragment_id", "timber7");
        // The window background is removed for every id except these three.
        if (!"timber2".equals(fragmentId) && !"timber3".equals(fragmentId) && !"timber4".equals(fragmentId)) {
            getWindow().setBackgroundDrawable(null);
        }
        Fragment fragment = FullScreenLauncher.getFragment(fragmentId);
        FragmentManager fm = getSupportFragmentManager();
        // A failed commit is printed and swallowed, so the activity stays up even if the fragment
        // could not be placed.
        try {
            fm.beginTransaction().replace(R.id.container, fragment).commit();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        //show banner ad
        if (fragmentId.equals("timber7")) {
            // Banner ads are tried only for the "timber7" layout.
            showBannerAdIfDue();
        }

    }

    @Override
    protected void onDestroy() {
        // Clearing first stops a pending play-time callback from loading an ad, and the fragment
        // is removed before super.onDestroy.
        subscriptions.clear();
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.container);
        if (currentFragment != null) {
            try {
                fm.beginTransaction().remove(currentFragment).commit();

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, "");
    }

    @Override
    public int getActivityTheme() {
        // Theme follows the "dark_theme" default preference, light when unset.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false)
                ? R.style.AppTheme_FullScreen_Dark : R.style.AppTheme_FullScreen_Light;
    }

    @Override
    public int getLightStatusBarMode() {
        return 2;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Player style changed, recreate the fragment
        if (AppSettings.getInstance(this).isPlayerStyleChanged()) {
            AppSettings.getInstance(this).setPlayerStyleChanged(false);
            setupFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search, scan and theme are always removed after inflating; the "timber7" layout also
        // loses the queue and equalizer items.
        getMenuInflater().inflate(R.menu.menu_playing, menu);
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.action_search);
        menu.removeItem(R.id.action_scan);
        menu.removeItem(R.id.action_theme);
        String fragmentId = getSharedPreferences("fragment_id", MODE_PRIVATE)
                .getString("nowplaying_fragment_id", "timber7");
        if ("timber7".equals(fragmentId)) {
            menu.removeItem(R.id.menu_queue);
            menu.removeItem(R.id.menu_equalizer);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // Home goes through onBackPressed, so it gets the same interstitial check as
                    // the back key.
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_player_theme: {
                Analytics.logEvent(this, "", "",
                        "");
                startActivity(FullScreenLauncher.createIntent(this,
                        "style_selector_nowplaying"));
                break;
            }
            case R.id.menu_queue: {
                Analytics.logEvent(this, "", "", "");
                startActivity(new Intent(this, QueueActivity.class));
                break;
            }
            case R.id.menu_equalizer: {
                Analytics.logEvent(this, "", "", "");
                startActivity(new Intent(this,EqualizerActivity.class));
                break;
            }
            case R.id.popup_song_addto_playlist:
                Analytics.logEvent(this, "", "",
                        "");
                AddPlaylistDialog.newInstance(new long[]{PlayerState.currentSongId}).show(
                        getSupportFragmentManager(), "ADD_PLAYLIST");
                break;
            case R.id.popup_song_edit_tags:
                // Tag editing and deletion do nothing when no song is current.
                if (PlayerState.currentSong != null) {
                    startActivity(SongTagEditorActivity.createIntent(this, PlayerState.currentSong));
                }
                break;
            case R.id.popup_song_delete: {
                Analytics.logEvent(this, "", "", "");
                if (PlayerState.currentSong != null) {
                    long[] id = new long[]{PlayerState.currentSongId};
                    AppUtils
                            .deleteTracks(NowPlayingActivity.this,
                                    PlayerState.currentSong.title,
                                    id);
                }
                break;
            }
            case R.id.popup_song_share: {
                Analytics.logEvent(this, "", "", "");
                AppUtils
                        .shareTrack((Context) NowPlayingActivity.this,
                                (long)PlayerState.currentSongId);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Show an interstitial ad if one is due, then go back
     */
    @Override
    public void onBackPressed() {
        if ("online".equals("adTest")) {
            Log.e("ad_log", "Plaing back pressed");
        }
        Analytics.logEvent(this, "", "", "");
        BannerAds.getInstance().release(this);
        AdConfig adConfig = AdConfigs.getInterstitialConfig(this);
        // With interstitials disabled the activity simply goes back; otherwise an ad is tried only
        // when more than the interval has passed since the stored time.
        if (!adConfig.isEnable()) {
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            //enough time has passed since the last show, try to show the ad
            if (Math.abs(System.currentTimeMillis() - AppSettings.getInstance(this).getLastInterstitialTime()) >
                    adConfig.getInterval()) {
                if (InterstitialAds.getInstance().show(
                        (Context)this)) {
                    if ("online".equals("adTest")) {
                        Calendar calendar = Calendar.getInstance();
                        Log.e("ad_log", "set last interstital show time:" + calendar
                                .getTime().toString());
                    }
                    // The timestamp is updated only when show reports success, so a failed show
                    // leaves the ad due next time.
                    AppSettings.getInstance(this).setLastInterstitialTime(System.currentTimeMillis());
                }
            }
            try {
                // Back navigation proceeds whether or not an ad was shown.
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including back and home, plays the bottom-out exit animation with no enter
        // animation.
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }
}
