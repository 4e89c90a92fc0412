package musicplayer.s9music.mp3player.nowplaying;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;

/**
 * Binds the blurred background view on top of the base bindings.
 */
public class NowPlaying4Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  private NowPlaying4Fragment target;

  public NowPlaying4Fragment_ViewBinding(NowPlaying4Fragment target, View source) {
    super(target, source);
    this.target = target;

    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'mBlurredArt'", ImageView.class);
  }

  /**
   * Clears its own field, then super.unbind() clears the base ones.
   */
  @Override
  public void unbind() {
    NowPlaying4Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlurredArt = null;

    super.unbind();
  }
}
