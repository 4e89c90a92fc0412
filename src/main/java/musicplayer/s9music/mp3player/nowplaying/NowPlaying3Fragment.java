/*
 * Now-playing screen variant with a blurred copy of the album art behind the controls and a
 * horizontal strip of the play queue. Album art bitmaps arrive through applyBlur, which blurs them
 * in a BlurArtTask on AppUtils.EXECUTOR; only the latest task is kept, and it is cancelled when
 * the view is destroyed. On each resume the queue is reloaded, diffed against the adapter's
 * current list, and scrolled so that up to three songs appear before the current one.
 */
package musicplayer.s9music.mp3player.nowplaying;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import java.util.ArrayList;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.adapters.QueueAdapter;
import musicplayer.s9music.mp3player.diff.SongDiffCallback;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.BitmapUtils;

public class NowPlaying3Fragment extends BaseNowplayingFragment {
  @BindView(R.id.album_art_blurred)
  ImageView mBlurredArt;
  @BindView(R.id.queue_recyclerview_horizontal)
  RecyclerView recyclerView;
  QueueAdapter queueAdapter;
  /**
   * Latest blur task, or null when none is pending.
   */
  private AsyncTask blurTask = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    setupViews();
    setAlbumArtView(mBlurredArt);
    setupQueue();
    return v;
  }

  @Override
  int getLayoutId() {
    return R.layout.fragment_playing3;
  }

  @Override
  public void onStart() {
    super.onStart();
    ViewGroup vg = (ViewGroup) (((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0));
    vg.setBackground(null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AppUtils.cancelTask(blurTask);
    blurTask = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    loadQueue();
  }

  @Override
  public void loadQueue(){
    disposables.add(
        getQueueSongs()
            .filter(l -> l.size() > 0)
            .map(songs -> Pair.create(songs, android.support.v7.util.DiffUtil.calculateDiff(new SongDiffCallback(songs, queueAdapter.getSongList()))))
            .subscribe(songsAndDiffs -> {
                  queueAdapter.setSongList(songsAndDiffs.first);
                  songsAndDiffs.second.dispatchUpdatesTo(queueAdapter);
                  scrollQueueToCurrent();
                },
                error -> error.printStackTrace())
    );
  }

  private void scrollQueueToCurrent(){
    disposables.add(
        Single.fromCallable(() -> MusicController.getQueuePosition())
            .filter(n -> n.intValue() > 3)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(index -> recyclerView.scrollToPosition(index.intValue() - 3),
                error -> error.printStackTrace())
    );
  }

  @Override
  public void applyBlur(Bitmap bitmap) {
    // Cancelling first means a quick run of song changes leaves only the last task pending.
    AppUtils.cancelTask(blurTask);
    blurTask = new BlurArtTask().executeOnExecutor(AppUtils.EXECUTOR, bitmap);
  }

  private void setupQueue(){
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    queueAdapter = new QueueAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
    recyclerView.setAdapter(queueAdapter);
  }

  private class BlurArtTask extends AsyncTask<Bitmap, Void, Drawable> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Drawable doInBackground(Bitmap... bitmaps) {
      return blurBitmap(bitmaps);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
      showBlurred(drawable);
    }

    /**
     * Returns null when getActivity() is null or the blur throws.
     */
    protected Drawable blurBitmap(Bitmap... bitmaps) {
      Drawable result = null;
      Activity act = getActivity();
      if (act != null) {
        try {
          result = BitmapUtils.createBlurredDrawable(bitmaps[0], act, 2, 25, 0x44000000);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      return result;
    }

    protected void showBlurred(Drawable drawable) {
      if (getActivity() != null) {
        if (drawable != null) {
          mBlurredArt.setImageDrawable(drawable);
        }
      }
      // A newer task started by applyBlur has already replaced blurTask, so only the task that is
      // still current clears the field.
      if (blurTask == this) {
        blurTask = null;
      }
    }


  }
}
