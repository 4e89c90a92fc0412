package musicplayer.s9music.mp3player.nowplaying;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.IMusicService;
import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.adapters.QueueAdapter;
import musicplayer.s9music.mp3player.diff.SongDiffCallback;
import musicplayer.s9music.mp3player.loaders.SongLoader;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.timely.TimelyView;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.PlayerState;
import musicplayer.s9music.mp3player.utils.PositionTracker;
import musicplayer.s9music.mp3player.widgets.CircularSeekBar;
import musicplayer.s9music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The part every now-playing style shares. The style's layout is bound to the fields below (a view
 * the layout lacks stays null), and setupViews wires them to the player: the current song's texts
 * and art, the controls, the position on the seek bars and the digit clock, and the queue list.
 * The layout's toolbar, if it has one, becomes the activity's action bar, which carries the menu.
 */
public abstract class BaseNowplayingFragment extends Fragment {

  ImageView albumart;
  ImageView shuffle;
  /**
   * Nothing in this build keeps favourites, so the view, where a layout has it, is not wired.
   */
  ImageView favourite;
  MaterialIconView previous;
  MaterialIconView next;
  PlayPauseButton mPlayPause;
  FloatingActionButton playPauseFloating;
  View playPauseWrapper;
  TextView songtitle;
  TextView songalbum;
  TextView songartist;
  TextView songduration;
  TextView elapsedtime;
  SeekBar mProgress;
  CircularSeekBar mCircularProgress;
  RecyclerView recyclerView;
  TimelyView timelyView11;
  TimelyView timelyView12;
  TimelyView timelyView13;
  TimelyView timelyView14;
  TimelyView timelyView15;
  TextView hourColon;

  CompositeDisposable disposables = new CompositeDisposable();
  /**
   * The seek bar's progress drawable, set by setupViews, for styles that tint it; null when the
   * layout has no seek bar.
   */
  Drawable tintTarget;

  private Unbinder unbinder;
  private View root;
  private ImageView albumArtView;
  private QueueAdapter queueAdapter;
  private Song currentSong;
  private boolean shownPlaying;
  private int shuffleMode;
  private boolean userSeeking;

  abstract int getLayoutId();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(getLayoutId(), container, false);
    unbinder = ButterKnife.bind(this, root);
    return root;
  }

  /**
   * Wires the controls and starts following the player. Subscriptions end in onDestroyView().
   */
  void setupViews() {
    PlayerState.ensureInitialized();
    setupToolbar();

    Context appContext = songtitle.getContext().getApplicationContext();
    previous.setOnClickListener(v -> BackgroundExecutor.execute(() -> MusicController.previous(appContext, false)));
    next.setOnClickListener(v -> BackgroundExecutor.execute(() -> MusicController.next()));
    View.OnClickListener playPauseListener = v -> togglePlayPause();
    if (playPauseWrapper != null) {
      playPauseWrapper.setOnClickListener(playPauseListener);
    } else if (mPlayPause != null) {
      mPlayPause.setOnClickListener(playPauseListener);
    }
    if (playPauseFloating != null) {
      playPauseFloating.setOnClickListener(playPauseListener);
    }
    if (shuffle != null) {
      shuffle.setOnClickListener(v -> toggleShuffle());
      showShuffle(shuffleMode);
    }

    if (mProgress != null) {
      tintTarget = mProgress.getProgressDrawable();
      mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          if (fromUser) {
            showElapsed(progress);
          }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          userSeeking = false;
          seekTo(seekBar.getProgress());
        }
      });
    }
    if (mCircularProgress != null) {
      mCircularProgress.setOnSeekListener((seekBar, progress) -> seekTo(progress));
    }
    int textColor = songtitle.getCurrentTextColor();
    for (TimelyView digit : clockDigits()) {
      if (digit != null) {
        digit.setColor(textColor);
      }
    }

    disposables.add(PlayerState.songSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(song -> showSong(song), error -> error.printStackTrace()));
    disposables.add(PlayerState.playStateSubject
        .toFlowable(BackpressureStrategy.LATEST)
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(playing -> showPlayState(playing), error -> error.printStackTrace()));
    disposables.add(PositionTracker.getInstance().observePosition()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(position -> showPosition(position), error -> error.printStackTrace()));
    // A new queue, or a move within it, changes what the queue list shows.
    disposables.add(PlayerState.actions
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(intent -> {
          String action = intent.getAction();
          if ("musicplayer.s9music.mp3player.queuechanged".equals(action)
              || "musicplayer.s9music.mp3player.metachanged".equals(action)) {
            loadQueue();
          }
        }, error -> error.printStackTrace()));
  }

  /**
   * The view the current song's art is loaded into; its bitmap also goes to applyBlur.
   */
  void setAlbumArtView(ImageView view) {
    albumArtView = view;
    if (currentSong != null) {
      loadAlbumArt(currentSong);
    }
  }

  /**
   * Called with each album-art bitmap loaded into the album-art view. Styles with a blurred
   * background override it.
   */
  public void applyBlur(Bitmap bitmap) {
  }

  protected void releaseListeners() {
    previous.setOnClickListener(null);
    next.setOnClickListener(null);
    if (playPauseWrapper != null) {
      playPauseWrapper.setOnClickListener(null);
    }
    if (mPlayPause != null) {
      mPlayPause.setOnClickListener(null);
    }
    if (playPauseFloating != null) {
      playPauseFloating.setOnClickListener(null);
    }
    if (shuffle != null) {
      shuffle.setOnClickListener(null);
    }
    if (mProgress != null) {
      mProgress.setOnSeekBarChangeListener(null);
    }
    if (mCircularProgress != null) {
      mCircularProgress.setOnSeekListener(null);
    }
  }

  /**
   * Fills the vertical queue list, when the layout has one, with the queue's songs; only the
   * changes from the list shown are applied.
   */
  public void loadQueue() {
    if (recyclerView == null) {
      return;
    }
    if (queueAdapter == null) {
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      queueAdapter = new QueueAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
      recyclerView.setAdapter(queueAdapter);
    }
    disposables.add(getQueueSongs()
        .subscribe(songs -> {
          if (queueAdapter != null) {
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new SongDiffCallback(songs, queueAdapter.getSongList()));
            queueAdapter.setSongList(songs);
            diff.dispatchUpdatesTo(queueAdapter);
          }
        }, error -> error.printStackTrace()));
  }

  /**
   * The queue's songs in queue order, read off the main thread and delivered on it. Ids the
   * library no longer has are left out.
   */
  Single<List<Song>> getQueueSongs() {
    Context context = getActivity().getApplicationContext();
    return Single.fromCallable(() -> songsOf(context, MusicController.getQueueIds()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Reads the current song, position, play state and shuffle mode from the player and shows them.
   */
  void refreshSongInfo() {
    disposables.add(Single.fromCallable(() -> readPlayer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(snapshot -> {
          if (snapshot.song != null && !snapshot.song.equals(currentSong)) {
            showSong(snapshot.song);
          }
          if (snapshot.fromPlayer) {
            showPosition(snapshot.position);
            showPlayState(snapshot.playing);
            showShuffle(snapshot.shuffleMode);
          }
        }, error -> error.printStackTrace()));
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshSongInfo();
    if (recyclerView != null) {
      loadQueue();
    }
  }

  /**
   * Stops following the player, then lets go of the listeners and the views.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    disposables.clear();
    releaseListeners();
    albumArtView = null;
    queueAdapter = null;
    currentSong = null;
    tintTarget = null;
    root = null;
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = root.findViewById(R.id.toolbar);
    if (toolbar != null && getActivity() instanceof AppCompatActivity) {
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      activity.setSupportActionBar(toolbar);
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
      }
    }
  }

  /**
   * Shows the asked-for state at once; the player's broadcast then confirms or corrects it.
   */
  private void togglePlayPause() {
    showPlayState(!shownPlaying);
    BackgroundExecutor.execute(() -> MusicController.playOrPause());
  }

  /**
   * Shuffle off (0) and normal shuffle (1) take turns.
   */
  private void toggleShuffle() {
    int mode = shuffleMode == 0 ? 1 : 0;
    showShuffle(mode);
    BackgroundExecutor.execute(() -> MusicController.setShuffleMode(mode));
  }

  private void seekTo(int position) {
    disposables.add(Completable.fromAction(() -> MusicController.seek(position))
        .subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> showPosition(position), error -> error.printStackTrace()));
  }

  private void showSong(Song song) {
    currentSong = song;
    songtitle.setText(song.title);
    songartist.setText(song.artist);
    if (songalbum != null) {
      songalbum.setText(song.album);
    }
    int duration = Math.max(0, song.duration);
    if (songduration != null) {
      songduration.setText(AppUtils.formatTime(songduration.getContext(), duration / 1000));
    }
    if (mProgress != null) {
      mProgress.setMax(duration);
    }
    if (mCircularProgress != null) {
      mCircularProgress.setMax(duration);
    }
    loadAlbumArt(song);
  }

  private void showPlayState(boolean playing) {
    shownPlaying = playing;
    if (mPlayPause != null && mPlayPause.isPlayed() != playing) {
      mPlayPause.setPlayed(playing);
      mPlayPause.startAnimation();
    }
    if (playPauseFloating != null) {
      playPauseFloating.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
    }
  }

  private void showShuffle(int mode) {
    shuffleMode = mode;
    if (shuffle != null) {
      shuffle.setAlpha(mode != 0 ? 1f : 0.4f);
    }
  }

  private void showPosition(long position) {
    if (mProgress != null && !userSeeking) {
      mProgress.setProgress((int) position);
    }
    if (mCircularProgress != null) {
      mCircularProgress.setProgress((int) position);
    }
    showElapsed(position);
  }

  private void showElapsed(long position) {
    long seconds = position / 1000;
    if (elapsedtime != null) {
      elapsedtime.setText(AppUtils.formatTime(elapsedtime.getContext(), seconds));
    }
    showClock(seconds);
  }

  /**
   * The digit clock reads h:mm:ss; the hour digit and its colon show only from the first hour on.
   */
  private void showClock(long seconds) {
    int hours = (int) Math.min(9, seconds / 3600);
    int minutes = (int) (seconds / 60 % 60);
    int secs = (int) (seconds % 60);
    int[] digits = {hours, minutes / 10, minutes % 10, secs / 10, secs % 10};
    TimelyView[] views = clockDigits();
    for (int i = 0; i < views.length; i++) {
      if (views[i] != null) {
        views[i].animateTo(digits[i]);
      }
    }
    int hourVisibility = hours > 0 ? View.VISIBLE : View.GONE;
    if (timelyView11 != null) {
      timelyView11.setVisibility(hourVisibility);
    }
    if (hourColon != null) {
      hourColon.setVisibility(hourVisibility);
    }
  }

  private TimelyView[] clockDigits() {
    return new TimelyView[]{timelyView11, timelyView12, timelyView13, timelyView14, timelyView15};
  }

  /**
   * Loads the song's art into the album-art view, handing the bitmap (or, when the song has no
   * art, the default art's) to applyBlur, and into the album_art view when that is another view.
   */
  private void loadAlbumArt(Song song) {
    Context context = songtitle.getContext().getApplicationContext();
    Drawable defaultArt = android.support.v4.content.ContextCompat.getDrawable(context, AppUtils.getDefaultArtRes(context, true));
    Long version = PlayerState.albumArtVersions.get(song.albumId);
    com.bumptech.glide.signature.StringSignature signature = new com.bumptech.glide.signature.StringSignature(version != null ? version + "" : "");
    ImageView target = albumArtView;
    if (target != null) {
      com.bumptech.glide.Glide.with(context)
          .load(AppUtils.getAlbumArtUri(song.albumId))
          .asBitmap()
          .signature(signature)
          .placeholder(defaultArt)
          .error(defaultArt)
          .listener(new com.bumptech.glide.request.RequestListener<Uri, Bitmap>() {
            @Override
            public boolean onException(Exception e, Uri uri, com.bumptech.glide.request.target.Target<Bitmap> requestTarget, boolean isFirstResource) {
              if (isAdded() && albumArtView == target) {
                com.bumptech.glide.Glide.with(context)
                    .load(AppUtils.getDefaultArtRes(context, true))
                    .asBitmap()
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                      @Override
                      public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                        if (isAdded() && albumArtView == target) {
                          applyBlur(bitmap);
                        }
                      }
                    });
              }
              return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Uri uri, com.bumptech.glide.request.target.Target<Bitmap> requestTarget, boolean isFromMemoryCache, boolean isFirstResource) {
              if (isAdded() && albumArtView == target) {
                applyBlur(resource);
              }
              return false;
            }
          })
          .into(target);
    }
    if (albumart != null && albumart != target) {
      com.bumptech.glide.Glide.with(context)
          .load(AppUtils.getAlbumArtUri(song.albumId))
          .asBitmap()
          .signature(signature)
          .placeholder(defaultArt)
          .error(defaultArt)
          .into(albumart);
    }
  }

  /**
   * Runs off the main thread. While no player is bound, only the last song the player announced
   * is known.
   */
  private static PlayerSnapshot readPlayer() {
    IMusicService service = MusicController.getService();
    if (service != null) {
      try {
        Song song = service.getCurrentSong();
        return new PlayerSnapshot(song != null ? song : PlayerState.currentSong, true,
            service.getPosition(), service.isPlaying(), service.getShuffleMode());
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return new PlayerSnapshot(PlayerState.currentSong, false, 0, false, 0);
  }

  private static List<Song> songsOf(Context context, long[] ids) {
    List<Song> queue = new ArrayList<>(ids.length);
    for (Song song : SongLoader.getSongsForIds(context, ids)) {
      if (song.songId != -1) {
        queue.add(song);
      }
    }
    return queue;
  }

  /**
   * position, playing and shuffleMode hold only when fromPlayer.
   */
  private static final class PlayerSnapshot {
    final Song song;
    final boolean fromPlayer;
    final long position;
    final boolean playing;
    final int shuffleMode;

    PlayerSnapshot(Song song, boolean fromPlayer, long position, boolean playing, int shuffleMode) {
      this.song = song;
      this.fromPlayer = fromPlayer;
      this.position = position;
      this.playing = playing;
      this.shuffleMode = shuffleMode;
    }
  }
}
