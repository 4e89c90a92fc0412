/*
 * Shows a lock-screen player over the keyguard: a right-side drawer as wide as the screen holds
 * the clock, song info, transport buttons and a seek bar, and closing the drawer finishes the
 * activity. onCreate returns at once when the feature is off in settings; otherwise it binds views
 * and registers a receiver that finishes on a user-present broadcast. It then adds several RxJava
 * subscriptions (position ticks, seek-bar events, play state, player action intents, song changes)
 * to one CompositeDisposable that onDestroy clears. A WeakHandler drives timed work: the clock
 * re-posts itself every 500 ms and the slide hint restarts 800 ms after each highlight pass ends.
 */
package musicplayer.s9music.mp3player.activities;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.helpers.WeakHandler;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.ui.MessagePopup;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.ErrorLogger;
import musicplayer.s9music.mp3player.utils.PlayerState;
import musicplayer.s9music.mp3player.utils.PositionTracker;
import musicplayer.s9music.mp3player.widgets.HighLightTextView;

public class LockScreenActivity extends BaseNoThemeActivity implements DrawerLayout.DrawerListener, View.OnClickListener,
        WeakHandler.Callback, HighLightTextView.OnHighlightListener {

    /**
     * Message codes for messageHandler; handleMessage dispatches on them, and sendDelayedMessage
     * keeps at most one pending message per code.
     */
    private static final int TIME_TEXT_REFRESH = 101;
    private static final int SLIDE_HINT_TIME = 103;
    private static final int CLOSE_ACTIVITY = 8192;

    DrawerLayout drawerLayout;
    View drawerView;
    TextView timeText;
    TextView dateText;
    LinearLayout songInfoLayout;
    TextView songTitleText;
    TextView songArtistText;
    TextView positionText;
    TextView durationText;
    HighLightTextView slidePromptView;
    ImageView albumArtView;
    ImageView previousButton;
    ImageView playPauseButton;
    ImageView nextButton;
    SeekBar progressSeekBar;
    ImageView popupMenuButton;
    WeakHandler<LockScreenActivity> messageHandler;
    int screenWidth;

    private boolean userPlayPauseRequested;
    private BroadcastReceiver userPresentReceiver;
    /**
     * True between the seek bar's start and stop tracking events; while set, updateProgress leaves
     * the thumb where the user holds it but still updates the position text.
     */
    private boolean seekBarTouched;
    /**
     * Album id whose art was last requested; loadAlbumArt compares against it so art is reloaded
     * only when the album changes, not on every song.
     */
    private long lastAlbumId;


    SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("", Locale.getDefault());

    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * On press the parent is told not to intercept, so a horizontal drag moves the thumb instead
     * of sliding the drawer closed; release hands interception back. The event is still passed to
     * the seek bar's own onTouchEvent, and returning true keeps the rest of the gesture coming
     * here.
     */
    private View.OnTouchListener seekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            v.onTouchEvent(event);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before any setup means onDestroy can run with unbound views and no handler,
        // which is why it null-checks messageHandler and progressSeekBar.
        if (!AppSettings.getInstance(this).isLockScreenEnabled()) {
            finish();
            return;
        }
        // These flags let the window appear over the keyguard, dismiss a non-secure keyguard and
        // hide the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Color 0 is fully transparent ARGB, so whatever lies behind the drawer shows through.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_lock_screen_drawer);
        messageHandler = new WeakHandler<>(this);
        // Read before setupViews, which sets the drawer's width to this value so the drawer covers
        // the whole screen.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        bindViews();
        setupViews();

        registerUserPresentReceiver();

        //update the seek bar and text views
        subscriptions.add(PositionTracker.getInstance().observePosition()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                            // Delivered on the main thread; each tick moves the seek bar (unless
                            // it is being dragged) and refreshes the position text.
                            updateProgress(time);
                        },
                        throwable -> ErrorLogger.log("LockScreenActivity", "PlayerPresenter: Error refreshing time text", throwable)));
        //when not playing, read the current position once

        if (!PlayerState.isPlaying) {
            // When paused, the position is read once on the single scheduler so the seek bar shows
            // where playback stopped instead of staying at zero.
            subscriptions.add(Single.fromCallable(() -> MusicController.position()).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread()).
                            subscribe(time -> {
                                updateProgress(time);
                            }, t -> t.printStackTrace()));
        }
        //init seek action
        if (progressSeekBar != null) {
            //Subscribe on seekbar change events
            Flowable<SeekBarChangeEvent> seekChanges = RxSeekBar.changeEvents(progressSeekBar)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            // seekChanges is shared, so this subscription and the one below use one upstream
            // subscription to the seek bar's change events; this one only toggles seekBarTouched
            // on start and stop events.
            subscriptions.add(
                    seekChanges
                            .subscribe(event -> {
                                if (event instanceof SeekBarStartChangeEvent)
                                    seekBarTouched = true;
                                else if (event instanceof SeekBarStopChangeEvent)
                                    seekBarTouched = false;
                            }, e -> ErrorLogger.log(getClass().getSimpleName(), "Error in seek change event", e))
            );

            //Subscribe to seekbar progress update events and seek the player
            subscriptions.add(
                    seekChanges.ofType(SeekBarProgressChangeEvent.class)
                            .filter(SeekBarProgressChangeEvent::fromUser)
                            .debounce(15L, TimeUnit.MILLISECONDS)
                            .subscribe(progressEvent -> {
                                // Only user-made progress changes reach here, debounced by 15 ms
                                // so a fast drag seeks after a short pause. The seek runs on the
                                // single scheduler and the position text is updated afterwards;
                                // the inner disposable also goes into subscriptions, so onDestroy
                                // cancels a pending seek too.
                                subscriptions.add(Completable.fromAction(() -> MusicController.seek(progressEvent.progress()))
                                        .subscribeOn(Schedulers.single())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> {
                                            updateDurationPosition(progressEvent.progress());
                                        }, t -> t.printStackTrace()));
                            }, e -> ErrorLogger.log(getClass().getSimpleName(), "Error receiving seekbar progress", e)));
        }
        //sync player status
        // update play pause icon according to latest player status
        subscriptions.add(
                PlayerState.playStateSubject
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object -> {
                            // distinctUntilChanged drops repeated equal play states, so the icon
                            // is redrawn only when the state actually changes.
                            updatePlayPauseIcon();
                        }, e -> {
                            e.printStackTrace();
                        })
        );

        subscribeToPlayerEvents();
        subscribeToSongChanges();
    }

    /**
     * show dialog to ask whether disable the lock screen
     */
    private void showDisableDialog() {
        com.afollestad.materialdialogs.MaterialDialog.Builder dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        dialog.title(R.string.lock_screen_disable_confirm)
                .content(R.string.enable_lock_screen_tip)
                .negativeText(R.string.dialog_cancel)
                .positiveText(R.string.lock_screen_turn_off)
                .onPositive((dialog1, which) -> {
                    //user confirm to disable lock screen feature
                    disableLockScreen();
                });
        dialog.show();
    }

    /**
     * user disabled the lock screen feature from application
     */
    private void disableLockScreen() {
        Analytics.logEvent(this, "", "", "");
        AppSettings.getInstance(this).disableLockScreen();
        finish();
    }

    /**
     * The player service events receiver
     */
    private void subscribeToPlayerEvents() {
        // Called before PlayerState.actions is used below.
        PlayerState.ensureInitialized();
        subscriptions.add(
                PlayerState.actions.
                        toFlowable(BackpressureStrategy.LATEST)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                intent -> {
                                    // Dispatches on the intent action; both the meta and
                                    // play-state actions go to onMetaChanged, and a track error
                                    // shows a popup naming the track from the "trackname" extra.
                                    String what = intent.getAction();
                                    Log.e("BaseActivity", "receive action:" + what);
                                    if (what.equals("musicplayer.s9music.mp3player.metachanged")) {
                                        onMetaChanged();
                                    } else if (what.equals("musicplayer.s9music.mp3player.playstatechanged")) {
                                        onMetaChanged();
                                    } else if (what.equals("")) {
                                        onContentRefresh();
                                    } else if (what.equals("musicplayer.s9music.mp3player.playlistchanged")) {
                                        onPlaylistChanged();
                                    } else if (what.equals("musicplayer.s9music.mp3player.trackerror")) {
                                        MessagePopup.make(LockScreenActivity.this, getString(R.string.error_playing_track, (intent.getStringExtra("trackname"))), false, 0).show();
                                    }
                                },
                                throwable -> ErrorLogger.log("LockScreenActivity", "PlayerPresenter: Error sending broadcast", throwable)));
    }

    private void updateDurationPosition(int pos) {
        // pos is in milliseconds and is divided down to whole seconds, e.g. 83500 ms becomes 83 s
        // before formatting.
        positionText.setText(AppUtils.formatTime(this, pos / 1000));
    }

    private void registerUserPresentReceiver() {
        // The null check keeps repeated calls from registering a second receiver;
        // unregisterUserPresentReceiver resets the field so registering can happen again.
        if (userPresentReceiver == null) {
            userPresentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The user-present action closes the lock screen.
                    LockScreenActivity.this.finish();
                }
            };
            IntentFilter filter = new IntentFilter("musicplayer.s9music.mp3player.user_present");
            registerReceiver(userPresentReceiver, filter);
        }
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen(this, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes every RxJava subscription; removing all handler messages stops pending
        // clock and slide-hint messages from firing after destruction.
        subscriptions.clear();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setOnTouchListener(null);
        }
        seekBarTouchListener = null;
        unregisterUserPresentReceiver();
    }


    /**
     * bind views within the drawer
     */
    private void bindViews() {
        // Must run before setupViews and before the subscriptions in onCreate, which dereference
        // these fields.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer);

        timeText = (TextView) findViewById(R.id.tv_time);
        dateText = (TextView) findViewById(R.id.tv_date);
        albumArtView = (ImageView) findViewById(R.id.iv_album_art);

        songInfoLayout = (LinearLayout) findViewById(R.id.ll_song_info);
        songTitleText = (TextView) findViewById(R.id.tv_song_title);
        songArtistText = (TextView) findViewById(R.id.tv_song_artist);

        previousButton = (ImageView) findViewById(R.id.iv_btn_pre);
        playPauseButton = (ImageView) findViewById(R.id.iv_btn_play_pause);
        nextButton = (ImageView) findViewById(R.id.iv_btn_next);

        positionText = (TextView) findViewById(R.id.tv_song_position);
        durationText = (TextView) findViewById(R.id.tv_song_duration);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_song_progress);
        slidePromptView = (HighLightTextView) findViewById(R.id.htv_slide_prompt);

        popupMenuButton = (ImageView) findViewById(R.id.iv_popup_menu);
    }

    private void setupViews() {
        // The drawer starts open; sliding it shut calls onDrawerClosed, which finishes the
        // activity, so closing the drawer is the unlock gesture.
        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.addDrawerListener(this);
        drawerView.getLayoutParams().width = screenWidth;

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        popupMenuButton.setOnClickListener(this);
        progressSeekBar.setOnTouchListener(seekBarTouchListener);

        progressSeekBar.setThumb(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_progress, null));

        songTitleText.setText("");
        songArtistText.setText("");

        slidePromptView.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_slide, null), null, null, null);

        // Starts the hint loop: showSlidePrompt, then onHighlightEnd posts SLIDE_HINT_TIME after
        // 800 ms, then handleMessage calls showSlidePrompt again.
        showSlidePrompt();

        // Starts the clock loop, since updateDateTime posts TIME_TEXT_REFRESH each time it runs.
        updateDateTime();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Drawer fully closed: the highlight is stopped before finishing.
        Analytics.logEvent(this, "", "", "");
        slidePromptView.stopHighlight();
        finish();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles the codes posted by sendDelayedMessage and onHighlightEnd; unknown codes are
        // left to the superclass call above.
        super.handleMessage(msg);
        switch (msg.what) {
            case CLOSE_ACTIVITY:
                finish();
                break;
            case TIME_TEXT_REFRESH:
                updateDateTime();
                break;
            case SLIDE_HINT_TIME:
                showSlidePrompt();
                break;
            default:
                break;
        }
    }

    private void sendDelayedMessage(int what, long delayMillis) {
        // If a message with this code is already queued, nothing is added, so calling
        // updateDateTime twice within 500 ms still leaves only one pending refresh.
        if (!messageHandler.hasMessages(what)) {
            messageHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void updateDateTime() {
        Date now = new Date();
        dateText.setText(dateFormat.format(now));
        timeText.setText(timeFormat.format(now));
        // Re-arms the refresh so the clock text is redrawn about twice a second until onDestroy
        // removes the message.
        sendDelayedMessage(TIME_TEXT_REFRESH, 500);
    }

    /**
     * update progress bar and time position and duration
     *
     * @param position ： milliseconds
     */
    private void updateProgress(long position) {
        if (progressSeekBar != null) {
            if (!seekBarTouched) {
                // Progress and max are both in milliseconds (max is set from song.duration), so
                // the cast keeps the units aligned.
                progressSeekBar.setProgress((int) position);
            }
            positionText.setText(AppUtils.formatTime(this, position / 1000));
        }
    }


    private void showSlidePrompt() {
        slidePromptView.startHighlight(HighLightTextView.Direction.RIGHT, this);
    }

    @Override
    public void onHighlightEnd() {
        // Same single-pending rule as sendDelayedMessage: a second highlight end while a restart
        // is queued adds nothing.
        if (!messageHandler.hasMessages(SLIDE_HINT_TIME)) {
            messageHandler.sendEmptyMessageDelayed(SLIDE_HINT_TIME, 800);
        }

    }

    private void updatePlayPauseIcon() {
        if (PlayerState.isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_lock_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lock_play);
        }
    }

    private void subscribeToSongChanges() {
        subscriptions.add(
                PlayerState.songSubject
                        .toFlowable(BackpressureStrategy.LATEST)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(song -> {
                            // For each new song, art is reloaded only if the album differs, then
                            // the icon, title and artist widths, duration text and seek-bar max
                            // are refreshed.
                            loadAlbumArt(song);
                            updatePlayPauseIcon();
                            updateTitleWidths(song.title, getString(R.string.dashArtistName, song.artist));
                            long duration = song.duration;
                            durationText.setText(AppUtils.formatTime(this, duration / 1000));
                            // The max is the duration in milliseconds, matching the millisecond
                            // positions passed to setProgress.
                            progressSeekBar.setMax((int) duration);
                        }, e -> {
                            e.printStackTrace();
                        }));
    }


    /**
     * Load the album art when the album changes
     */
    private void loadAlbumArt(Song song) {
        // A song from the same album keeps the current image; on load failure Glide shows the
        // default drawable.
        if (song.albumId != lastAlbumId) {
            lastAlbumId = song.albumId;
            com.bumptech.glide.Glide
                    .with(getApplicationContext())
                    .load(AppUtils.getAlbumArtUri(song.albumId))
                    .error(R.drawable.ic_music_default_big)
                    .centerCrop()
                    .into(albumArtView);
        }
    }

    /**
     * Measures with the view's own paint so the result matches how the text will be drawn; null or
     * empty text gives 0.
     */
    private float measureTextWidth(TextView view, String text) {
        float width = 0;
        TextPaint paint = view.getPaint();
        if (text != null && text.length() > 0) {
            width = paint.measureText(text);
        }
        return width;
    }

    /**
     * A specWidth of 0 or less means wrap content; null or empty text only clears the view and
     * leaves its layout params unchanged.
     */
    private void setTextWithWidth(TextView textView, String text, int specWidth) {
        if (text != null && text.length() > 0) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            if (specWidth > 0) {
                params.width = specWidth;
            } else {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            textView.setLayoutParams(params);
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    /**
     * measure and update the song title and artist title
     * make sure long text can be shown correctly
     */
    private void updateTitleWidths(String titleText, String artistText) {
        // If one is short,extends the long one
        // If both are long,to avoid overlapping,resize each text view

        float desireTitleWidth;
        // Worked example with a 600 px row: title 500 and artist 300 give 800, percent 0.75, so
        // both are scaled to 375 and 225. At 1500 px total (percent 0.4) each gets 300. With title
        // 600 and artist 100 (percent about 0.86) the short artist keeps 100 and the title gets
        // 500.
        float desireArtistWidth;
        // getWidth is 0 before layout, so any non-empty text then takes the under-half branch with
        // widths of 0, which setTextWithWidth treats as wrap content.
        int totalWidth = songInfoLayout.getWidth();
        float originTitleWidth = measureTextWidth(songTitleText, titleText);
        float originArtistWidth = measureTextWidth(songArtistText, artistText);
        float originTotalWidth = originTitleWidth + originArtistWidth;
        if (originTotalWidth > totalWidth) {
            float percent = totalWidth / originTotalWidth;
            //both are too long
            //make both fit
            if (percent < 0.5f) {
                desireTitleWidth = totalWidth / 2;
                desireArtistWidth = totalWidth / 2;
            } else if (percent > 0.8f) {
                //one is short
                if (originTitleWidth >= originArtistWidth) {
                    desireTitleWidth = totalWidth - originArtistWidth;
                    desireArtistWidth = originArtistWidth;
                } else {
                    desireTitleWidth = originTitleWidth;
                    desireArtistWidth = totalWidth - originTitleWidth;
                }
            } else
            //both are quite long, but has room to be displayed
            {
                desireTitleWidth = originTitleWidth * percent;
                desireArtistWidth = originArtistWidth * percent;
            }
        } else {
            //no change,make it wrap content
            desireTitleWidth = 0;
            desireArtistWidth = 0;
        }

        // The casts drop any fractional pixel; a width of 0 means wrap content.
        setTextWithWidth(songTitleText, titleText, (int) desireTitleWidth);
        setTextWithWidth(songArtistText, artistText, (int) desireArtistWidth);
    }

    @Override
    public void onClick(View view) {
        // Previous and play/pause run on BackgroundExecutor, while next is called directly on the
        // main thread; the play/pause icon is not changed here but follows
        // PlayerState.playStateSubject.
        switch (view.getId()) {
            case R.id.iv_btn_pre:
                Analytics.logEvent(this, "", "", "");
                BackgroundExecutor.execute(() -> MusicController.previous(this, true));
                break;
            case R.id.iv_btn_next:
                Analytics.logEvent(this, "", "", "");
                MusicController.next(this);
                break;
            case R.id.iv_btn_play_pause:
                if (PlayerState.isPlaying) {
                    Analytics.logEvent(this, "", "", "");
                } else {
                    Analytics.logEvent(this, "", "", "");
                }
                userPlayPauseRequested = true;
                BackgroundExecutor.execute(() -> MusicController.playOrPause());
                break;
            case R.id.iv_popup_menu:
                Analytics.logEvent(this, "", "", "");
                // Offers to turn the lock screen off; confirming calls disableLockScreen, which
                // saves the setting and finishes.
                showDisableDialog();
                break;
            default:
                break;
        }
    }
}
