/*
 * Now-playing screen variant with a blurred album art backdrop and no queue list. applyBlur hands
 * the previous blur task to AppUtils.cancelTask, then starts a new BlurArtTask on
 * AppUtils.EXECUTOR; the task reference is also handed to cancelTask and dropped when the view is
 * destroyed.
 */
package musicplayer.s9music.mp3player.nowplaying;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.BitmapUtils;

public class NowPlaying4Fragment extends BaseNowplayingFragment {

  @BindView(R.id.album_art_blurred)
  ImageView mBlurredArt;
  private AsyncTask blurTask = null;

  @Override
  int getLayoutId() {
    return R.layout.fragment_playing4;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    setupViews();
    setAlbumArtView(mBlurredArt);
    tintTarget.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    AppUtils.cancelTask(blurTask);
    blurTask = null;
  }

  @Override
  public void applyBlur(Bitmap bitmap) {
    AppUtils.cancelTask(blurTask);
    blurTask = new BlurArtTask().executeOnExecutor(AppUtils.EXECUTOR, bitmap);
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
          // Runs on the executor thread; any exception from the helper is printed and yields null,
          // which showBlurred ignores, so the previous backdrop stays.
          result = BitmapUtils.createBlurredDrawable(bitmaps[0], act, 2, 30, 0x77000000);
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
      // Only the task still stored in blurTask clears it, so a finishing older task does not drop
      // the reference to a newer one.
      if (blurTask == this) {
        blurTask = null;
      }
    }


  }
}
