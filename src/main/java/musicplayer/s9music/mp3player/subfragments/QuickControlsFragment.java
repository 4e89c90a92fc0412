/*
 * Shows the mini and expanded now-playing controls for the current song, and sends taps and seek
 * drags to MusicController on background threads. ButterKnife fills the view fields in
 * onCreateView. Rx subscriptions on PlayerState subjects and PositionTracker then drive the title,
 * artist, art, play/pause icons, progress bars and the panel cross-fade on the main thread. Glide
 * loads the album art, and each loaded bitmap goes to BlurArtTask, whose result fills the blurred
 * background. All subscriptions share one CompositeDisposable. The seeking flag, set from seek bar
 * events, keeps position ticks from moving the seek bar under the user's finger.
 */
package musicplayer.s9music.mp3player.subfragments;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import java.util.concurrent.TimeUnit;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.BaseActivity;
import musicplayer.s9music.mp3player.fragments.PlayQueueFragment;
import musicplayer.s9music.mp3player.listeners.PlaybackListener;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.BitmapUtils;
import musicplayer.s9music.mp3player.utils.ErrorLogger;
import musicplayer.s9music.mp3player.utils.FullScreenLauncher;
import musicplayer.s9music.mp3player.utils.PlayerOverlay;
import musicplayer.s9music.mp3player.utils.PlayerState;
import musicplayer.s9music.mp3player.utils.PositionTracker;
import musicplayer.s9music.mp3player.utils.ThemeHelper;
import musicplayer.s9music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Adds itself as a PlaybackListener to the host in onCreateView and removes itself in
 * unbindListeners. Both steps cast getActivity() to BaseActivity, so any other host throws
 * ClassCastException.
 */
public class QuickControlsFragment extends Fragment implements PlaybackListener {

    /**
     * Last song received from songSubject. It is null until the first emission, and onAlbumChanged
     * does nothing while it is null.
     */
    protected Song currentSong;
    @BindView(R.id.blurredAlbumart)
    ImageView mBlurredArt;
    @BindView(R.id.album_art_nowplayingcard)
    ImageView mAlbumArt;
    @BindView(R.id.playpause)
    PlayPauseButton mPlayPauseExpanded;
    @BindView(R.id.play_pause)
    ImageView mPlayPause;
    @BindView(R.id.iv_open_play_queue)
    ImageView mPlayQueue;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.song_title)
    TextView mTitleExpanded;
    @BindView(R.id.artist)
    TextView mArtist;
    @BindView(R.id.song_artist)
    TextView mArtistExpanded;
    @BindView(R.id.song_progress_normal)
    ProgressBar mProgress;
    @BindView(R.id.song_progress)
    SeekBar mSeekBar;
    @BindView(R.id.topContainer)
    View topContainer = null;
    @BindView(R.id.quick_controls_frame)
    View quickControlFrame;
    @BindView(R.id.playpausewrapper)
    View playPauseWrapperExpanded;
    @BindView(R.id.next)
    MaterialIconView next;
    @BindView(R.id.previous)
    MaterialIconView previous;
    /**
     * Created only when AppSettings has gestures enabled, otherwise it stays null; unbindListeners
     * checks for null before calling release().
     */
    PlayerOverlay fullScreenToggle = null;
    /**
     * True between a SeekBarStartChangeEvent and a SeekBarStopChangeEvent. While it is true,
     * updateProgress still moves mProgress but leaves mSeekBar alone.
     */
    private boolean seeking;
    /**
     * Album id of the art last requested; loadAlbumArt compares the next song against it so it
     * does not reload art for the same album.
     */
    private long currentAlbumId;
    private Unbinder unbinder;
    private View rootView;
    /**
     * Every subscription in this class is added here so that disposables.clear() in onDestroyView() can end them
     * all in one place.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Flips the mini icon at once from the state before the toggle, without waiting for the
     * player, then toggles playback off the main thread. Once the player reports, playStateSubject
     * calls updatePlayPauseIcon, which sets the final icon.
     */
    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isAdded()) {
                // isPlaying still holds the old state here, so "playing" means this tap pauses and
                // the play icon is shown.
                if (PlayerState.isPlaying) {

                    Analytics.logEvent(getActivity(), "主界面小播放器", "暂停", "");
                    mPlayPause.setImageResource(R.drawable.ic_play);
                } else {
                    Analytics.logEvent(getActivity(), "主界面小播放器", "播放", "");
                    mPlayPause.setImageResource(R.drawable.ic_pause);
                }

                BackgroundExecutor.execute(() -> MusicController.playOrPause());
            }
        }
    };
    /**
     * Does the same job as playPauseListener for the expanded button, but decides from the
     * button's own played flag instead of PlayerState.isPlaying, and animates the change.
     */
    private View.OnClickListener expandedPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isAdded()) {

                if (!mPlayPauseExpanded.isPlayed()) {
                    Analytics.logEvent(getActivity(), "主界面小播放器", "播放", "");
                    mPlayPauseExpanded.setPlayed(true);
                    mPlayPauseExpanded.startAnimation();
                } else {
                    Analytics.logEvent(getActivity(), "主界面小播放器", "暂停", "");
                    mPlayPauseExpanded.setPlayed(false);
                    mPlayPauseExpanded.startAnimation();

                }
                BackgroundExecutor.execute(() -> MusicController.playOrPause());

            }
        }
    };
    /**
     * Toggles the play queue: if the queue is the top back-stack entry it is popped, otherwise a
     * new PlayQueueFragment is added over fragment_container.
     */
    private View.OnClickListener queueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isAdded()) {
                Analytics.logEvent(getActivity(), "主界面小播放器", "队列", "");

                FragmentManager supportFragmentManager = requireActivity().getSupportFragmentManager();
                int count = supportFragmentManager.getBackStackEntryCount();
                // Close the queue if it's already on top of the back stack.
                if (count > 0) {
                    // This name must match the addToBackStack name below; if they differ, a second
                    // tap stacks another queue instead of closing the first.
                    if ("QueueFragment".equals(supportFragmentManager.getBackStackEntryAt(count - 1).getName())) {
                        try {
                            supportFragmentManager.popBackStack();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Returns so that closing the queue does not fall through and open a new
                        // one.
                        return;
                    }
                }

                PlayQueueFragment queueFragment = new PlayQueueFragment();
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container);

                try {
                    if (currentFragment != null) {
                        // Hiding instead of replacing keeps the current fragment and its state;
                        // popping the "QueueFragment" entry undoes both the hide and the add.
                        transaction.hide(currentFragment);
                    }

                    // commit() throws IllegalStateException once the activity has saved its state;
                    // the catch drops the tap in that case.
                    transaction.add(R.id.fragment_container, queueFragment).addToBackStack("QueueFragment").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * The blur task most recently started. Each new art result passes it to AppUtils.cancelTask
     * before starting another, and showBlurred clears the field only when the task that finished
     * is still this one.
     */
    private AsyncTask blurTask = null;



    /**
     * Both bars get the same max from setProgressMax (the song duration), so one position value
     * fits both. The isAdded guard drops ticks that arrive after the fragment is detached.
     */
    private void updateProgress(int progress) {
        if (isAdded()) {
            mProgress.setProgress(progress);
            if (!seeking) {
                mSeekBar.setProgress(progress);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        // Binding has to come before any use of the view fields below; unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        rootView = view;

        mPlayPause.setOnClickListener(playPauseListener);
        mPlayQueue.setOnClickListener(queueListener);
        playPauseWrapperExpanded.setOnClickListener(expandedPlayPauseListener);
        mPlayPauseExpanded.setColor(Color.WHITE);
        // Must run after binding because it reads mSeekBar.
        setupSeekBarListeners();

        next.setOnClickListener(v -> {
            if (isAdded()) {
                Analytics.logEvent(getActivity(), "主界面小播放器", "下一曲", "");
                BackgroundExecutor.execute(() -> {
                    MusicController.next();
                });

            }

        });
        previous.setOnClickListener(v -> {
            if (isAdded()) {
                Analytics.logEvent(getActivity(), "主界面小播放器", "上一曲", "");
                BackgroundExecutor.execute(() -> {
                    MusicController.previous(getActivity(), false);
                });
            }
        });

        if (AppSettings.getInstance(getActivity()).isGestureEnabled()) {
            fullScreenToggle = new PlayerOverlay() {
                @Override
                public void onOpen() {
                    if (QuickControlsFragment.this.isAdded()) {

                        Analytics.logEvent(QuickControlsFragment.this.getActivity(), "主界面小播放器", "进入全屏播放器", "");
                        FullScreenLauncher.launch(QuickControlsFragment.this.getActivity(), false);
                    }
                }
            };

            // Attaches the gesture handler to R.id.root_view, which is looked up in this
            // fragment's own inflated layout.
            fullScreenToggle.attach(view.findViewById(R.id.root_view));
        }

        // Starts the continuous position stream; each tick goes through updateProgress, which
        // respects the seeking flag.
        subscribePositionUpdates();

        // distinctUntilChanged drops repeated play states, and LATEST keeps only the newest one
        // when the main thread falls behind.
        disposables.add(PlayerState.playStateSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    updatePlayPauseIcon();
                }, e -> e.printStackTrace()));

        // Every new song updates both the mini and expanded text, the art and the bar range;
        // distinctUntilChanged skips re-emissions of an equal song.
        disposables.add(PlayerState.songSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {
                    // Only a change to a different song id triggers a one-shot position read. The
                    // first emission does not, because currentSong is still null then.
                    if (currentSong != null && currentSong.songId != song.songId) {
                        startProgressUpdates();
                    }

                    currentSong = song;

                    mTitle.setText(song.title);
                    mArtist.setText(song.artist);
                    mTitleExpanded.setText(song.title);
                    mArtistExpanded.setText(song.artist);
                    loadAlbumArt(song);
                    setProgressMax(song.duration);
                }, e -> e.printStackTrace()));

        // Cross-fade the mini controls against the expanded header as the panel slides.
        disposables.add(PlayerState.panelSlideSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(alphaValue -> {
                    // alphaValue goes to topContainer and 1 - alphaValue to quickControlFrame. For
                    // example, if alphaValue drops from 1 to 0.4, topContainer's alpha of 1 is
                    // above 0.4, so the hidden frame is shown again and then set to alpha 0.6.
                    if (topContainer.getAlpha() > alphaValue && !quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.VISIBLE);
                    }

                    topContainer.setAlpha(alphaValue);
                    float alpha = quickControlFrame.getAlpha();

                    quickControlFrame.setAlpha(1f - alphaValue);
                    // The frame is set GONE only once its alpha is under 0.0001 and falling while
                    // it is shown. For example, alphaValue reaching 1 gives it alpha 0, after
                    // which it no longer takes layout space or touches.
                    if (quickControlFrame.getAlpha() < 0.0001 && alpha > quickControlFrame.getAlpha() && quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.GONE);
                    }

                }, e -> e.printStackTrace()));

        ((BaseActivity) getActivity()).addPlaybackListener(this);

        return view;
    }

    /**
     * Reads the player position once on the io scheduler. filter turns the Single into a Maybe
     * that completes empty while music is playing, so only a paused player's position reaches
     * updateProgress.
     */
    private void startProgressUpdates() {
        disposables.add(Single
                .fromCallable(() -> MusicController.position())
                .filter(l -> !MusicController.isPlaying())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    updateProgress(l.intValue());
                }, e -> e.printStackTrace()));
    }

    /**
     * Errors are logged through ErrorLogger and end this stream; nothing here subscribes again.
     */
    private void subscribePositionUpdates() {
        disposables.add(PositionTracker.getInstance().observePosition()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> updateProgress(l.intValue()),
                        e -> ErrorLogger.log("QueueFragment", "PlayerPresenter: Error refreshing time text", e)));
    }


    /**
     * share() lets the flag subscriber and the progress subscriber below use one upstream, so the
     * seek bar gets a single change listener.
     */
    private void setupSeekBarListeners() {
        if (mSeekBar != null) {
            Flowable<SeekBarChangeEvent> seekEvents = RxSeekBar.changeEvents(mSeekBar)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            disposables.add(seekEvents.subscribe(event -> {
                if (event instanceof SeekBarStartChangeEvent) {
                    seeking = true;
                } else if (event instanceof SeekBarStopChangeEvent) {
                    seeking = false;
                }
            }, e -> ErrorLogger.log(getClass().getSimpleName(), "Error in seek change event", e)));

            // Only drags by the user reach the player. debounce keeps the last value of a burst:
            // positions 1000, 1010 and 1020 sent less than 15 ms apart give one seek, to 1020.
            // Each seek runs on Schedulers.single(), one after another in order, and when it
            // completes seekTo issues its own seek to the same position before moving mProgress.
            disposables.add(seekEvents.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(progressEvent -> disposables.add(Completable.fromAction(() -> MusicController.seek(progressEvent.progress()))
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> seekTo(progressEvent.progress()), e -> e.printStackTrace())
                    ), e -> ErrorLogger.log(getClass().getSimpleName(), "Error receiving seekbar progress", e)));
        }
    }

    /**
     * Seeks off the calling thread and moves mProgress only after the seek completes. Nothing
     * happens when isAdded() is false.
     */
    private void seekTo(int position) {
        if (isAdded()) {
            disposables.add(Completable.fromAction(() -> MusicController.seek(position))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> mProgress.setProgress(position), e -> e.printStackTrace()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the theme once the views exist; onStart applies it again each time the fragment
        // becomes visible.
        applyTheme();
    }

    /**
     * Undoes the wiring from onCreateView and still reads the bound view fields, so it must run
     * before unbinder.unbind().
     */
    private void unbindListeners() {
        ((BaseActivity) getActivity()).removePlaybackListener(this);
        mPlayPause.setOnClickListener(null);
        playPauseWrapperExpanded.setOnClickListener(null);
        mPlayQueue.setOnClickListener(null);
        // Replaces whatever listener RxSeekBar installed; the seek streams were already disposed
        // by disposables.clear().
        mSeekBar.setOnSeekBarChangeListener(null);
        next.setOnClickListener(null);
        previous.setOnClickListener(null);

        if (fullScreenToggle != null) {
            fullScreenToggle.release();
        }

        fullScreenToggle = null;
        playPauseListener = null;
        expandedPlayPauseListener = null;
        queueListener = null;
    }

    /**
     * disposables.clear() runs first because its subscribers write to bound views. unbinder.unbind() runs
     * last because unbindListeners still dereferences those views.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
        unbindListeners();
        // The blur task goes to AppUtils.cancelTask and is then forgotten, because showBlurred
        // writes to mBlurredArt and unbind is about to null that field.
        AppUtils.cancelTask(blurTask);
        blurTask = null;
        unbinder.unbind();
    }

    /**
     * Keeps both bars on the same scale so one position value from updateProgress fits either.
     */
    private void setProgressMax(int max) {
        mProgress.setMax(max);
        mSeekBar.setMax(max);
    }

    private void loadAlbumArt(Song song) {
        // Reloads when the album differs, or when albumArtVersions has an entry for this album.
        // That entry's value becomes the Glide signature, so a changed version gives a new cache
        // key and forces a fresh fetch instead of the cached bitmap.
        if (mAlbumArt != null && (song.albumId != currentAlbumId || PlayerState.albumArtVersions.containsKey(song.albumId))) {
            currentAlbumId = song.albumId;
            Drawable placeHolder = android.support.v4.content.ContextCompat.getDrawable(getActivity(), AppUtils.getDefaultArtRes(getActivity(), false));
            // Using the application context ties the request to the application lifecycle rather
            // than to this fragment.
            com.bumptech.glide.Glide
                    .with(getActivity().getApplicationContext())
                    .load(AppUtils.getAlbumArtUri(song.albumId))
                    .asBitmap()
                    .signature(new com.bumptech.glide.signature.StringSignature(PlayerState.albumArtVersions.containsKey(song.albumId) ? PlayerState.albumArtVersions.get(song.albumId) + "" : ""))
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .centerCrop()
                    .listener(new com.bumptech.glide.request.RequestListener<Uri, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, Uri uri, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure, the default art is loaded only to feed the blur, so the
                            // background still changes with the song.
                            if (QuickControlsFragment.this.isAdded()) {
                                com.bumptech.glide.Glide.with(QuickControlsFragment.this.getActivity().getApplicationContext())
                                        .load(R.drawable.ic_music_default_big)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                                if (QuickControlsFragment.this.getActivity() != null) {
                                                    AppUtils.cancelTask(blurTask);
                                                    blurTask = new BlurArtTask().executeOnExecutor(AppUtils.EXECUTOR, bitmap);
                                                }
                                            }
                                        });
                            }

                            // Returning false lets Glide go on and put the error placeholder into
                            // mAlbumArt.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (QuickControlsFragment.this.getActivity() != null) {
                                AppUtils.cancelTask(blurTask);
                                Log.e("Quick", "resource width:" + resource.getWidth() + ", resource height:" + resource.getHeight());
                                // The same bitmap Glide shows in mAlbumArt is blurred for the
                                // background; returning false below lets Glide display it as
                                // usual.
                                blurTask = new BlurArtTask().executeOnExecutor(AppUtils.EXECUTOR, resource);
                            }
                            return false;
                        }

                    })
                    .into(mAlbumArt);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        applyTheme();
    }

    /**
     * Runs from both onViewCreated and onStart, and syncs the play/pause icons first so they match
     * the current state before they are tinted.
     */
    private void applyTheme() {
        updatePlayPauseIcon();
        Activity activity = getActivity();
        String themeName = ThemeHelper.getThemeKey(getActivity());
        int theme = Config.primaryColor(getActivity(), themeName);
        int accent = AppUtils.getAccentColor(theme);
        int bgColor = Color.WHITE;

        // Only primary colour values 1, 2 and 3 get a themed background; any other value keeps
        // white.
        switch (theme) {
            case 1:
                bgColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.bottom_player_theme_bg1);
                break;
            case 2:
                bgColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.bottom_player_theme_bg2);
                break;
            case 3:
                bgColor = android.support.v4.content.ContextCompat.getColor(activity, R.color.bottom_player_theme_bg3);
                break;
        }

        topContainer.setBackgroundColor(bgColor);
        mTitle.setTextColor(Config.textColorPrimary(getActivity(), themeName));
        mArtist.setTextColor(Config.textColorSecondary(getActivity(), themeName));

        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayPause, accent);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayQueue, accent);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mProgress, accent);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mSeekBar, accent, false);

        mPlayPauseExpanded.setColor(accent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When music is not playing, the position is read once so the bars show where playback
        // stands when the fragment comes back.
        if (!PlayerState.isPlaying) {
            disposables.add(Single
                    .fromCallable(() -> MusicController.position())
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(l -> {
                        updateProgress(l.intValue());
                    }, e -> e.printStackTrace()));
        }
    }

    /**
     * Sets the mini icon directly, but animates the expanded button only when its played flag
     * disagrees with isPlaying. Repeat calls from onStart, onViewCreated and each play-state
     * emission therefore do not replay the animation.
     */
    public void updatePlayPauseIcon() {
        if (PlayerState.isPlaying) {
            mPlayPause.setImageResource(R.drawable.ic_pause);

            if (!mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(true);
                mPlayPauseExpanded.startAnimation();
            }
        } else {
            mPlayPause.setImageResource(R.drawable.ic_play);

            if (mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(false);
                mPlayPauseExpanded.startAnimation();
            }
        }
    }


    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayStopped() {

    }

    /**
     * Reloads art for the current song; loadAlbumArt refetches when albumArtVersions has an entry
     * for that album.
     */
    @Override
    public void onAlbumChanged() {
        if (currentSong != null) {
            loadAlbumArt(currentSong);
        }
    }

    @Override
    public void onPlayerReset() {

    }


    /**
     * Blurs on AppUtils.EXECUTOR in doInBackground and shows the result on the main thread in
     * onPostExecute.
     */
    private class BlurArtTask extends AsyncTask<Bitmap, Object, Object> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Bitmap... strings) {
            return blurBitmap(strings);
        }

        @Override
        protected void onPostExecute(Object drawable) {
            showBlurred((Drawable) drawable);
        }

        /**
         * Uses only bmp[0]. Returns null when getActivity() is null or the blur throws, and showBlurred then
         * leaves the current image in place.
         */
        protected Drawable blurBitmap(Bitmap... bmp) {
            Drawable drawable = null;

            Activity activity = getActivity();
            if (activity != null) {
                try {
                    drawable = BitmapUtils.createBlurredDrawable(bmp[0], activity, 4, 8, 0x77000000);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            return drawable;
        }

        protected void showBlurred(Drawable background) {
            if (getActivity() != null && background != null) {
                mBlurredArt.setImageDrawable(background);
            }

            // Clears the field only when no newer task has replaced it, so a newer task that is
            // still running can still be cancelled.
            if (blurTask == this) {
                blurTask = null;
            }
        }
    }
}
