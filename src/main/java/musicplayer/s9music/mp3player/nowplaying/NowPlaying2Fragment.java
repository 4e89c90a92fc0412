/*
 * Now-playing screen variant that, beside the shared controls, previews the next queued song's
 * title and round album art and skips to it when tapped. MusicController calls run on RxJava's
 * single-thread scheduler, and results return to the main thread before views are touched; every
 * subscription goes into the inherited disposables. nextSongId remembers which song the preview
 * shows, so a reload on resume skips the repository lookup when the next song has not changed.
 */
package musicplayer.s9music.mp3player.nowplaying;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import java.util.Collections;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.data.MusicRepository;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.widgets.CircleImageView;

public class NowPlaying2Fragment extends BaseNowplayingFragment {

  @BindView(R.id.nextView)
  ViewGroup nextView;
  @BindView(R.id.title_next)
  TextView nextSong;
  @BindView(R.id.album_art_next)
  CircleImageView nextArt;
  /**
   * Starts at -1, so the first real id passes the filter in loadNextSong.
   */
  private long nextSongId = -1;

  @Override
  int getLayoutId() {
    return R.layout.fragment_playing2;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    setupViews();
    setAlbumArtView(v.findViewById(R.id.album_art));
    // mProgress is bound as optional, so the fragment_playing2 layout must contain song_progress
    // or this line throws NullPointerException.
    mProgress.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
    mProgress.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

    nextView.setOnClickListener(clicked -> {
      if (isAdded()) {
        disposables.add(Single.fromCallable(() -> MusicController.getRepeatMode())
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(repeatMode -> {
              // a song repeated on its own is not skipped
              if (repeatMode != MusicController.RepeatMode.LOOP_ONE) {
                disposables.add(Completable.fromAction(() -> MusicController.next())
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> refreshSongInfo(), error -> error.printStackTrace()));
              }
            }, error -> error.printStackTrace()));
      }
    });

    loadNextSong();

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Clears the background of the first child of the activity's content view, so that child's
    // background no longer covers the area behind this screen.
    ViewGroup vg = (ViewGroup) (((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0));
    vg.setBackground(null);
  }

  @Override
  protected void releaseListeners() {
    super.releaseListeners();
    this.nextView.setOnClickListener(null);
  }

  private void loadNextSong(){
    if(isAdded()) {
      disposables.add(Single.fromCallable(() -> MusicController.getNextAudioId())
          .filter(songId -> songId.longValue() != nextSongId)
          .map(newId -> MusicRepository.getInstance()
              .getSongsWhere(s -> s.songId == newId.longValue())
              .blockingFirst(Collections.emptyList()).get(0))
          .subscribeOn(Schedulers.single())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(song -> {
            nextSongId = song.songId;
            nextSong.setText(song.title);
            // The same default icon serves while Glide loads and when the album has no art.
            Drawable defaultAlbumArt = android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.ic_default_transparent_song_icon);
            com.bumptech.glide.Glide.with(getActivity().getApplicationContext())
                .load(AppUtils.getAlbumArtUri(song.albumId))
                .placeholder(defaultAlbumArt)
                .error(defaultAlbumArt)
                .centerCrop()
                .into(nextArt);
          }, error -> error.printStackTrace()));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    loadNextSong();
  }
}
