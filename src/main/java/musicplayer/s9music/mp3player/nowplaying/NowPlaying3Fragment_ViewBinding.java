/*
 * Adds the blurred art view and the horizontal queue list, both required, to the base binding.
 * Because target is typed NowPlaying3Fragment, the recyclerView assignment fills the subclass
 * field, while the base constructor fills the inherited one from queue_recyclerview.
 */
package musicplayer.s9music.mp3player.nowplaying;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;

public class NowPlaying3Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  private NowPlaying3Fragment target;

  public NowPlaying3Fragment_ViewBinding(NowPlaying3Fragment target, View source) {
    super(target, source);
    this.target = target;

    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'mBlurredArt'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.queue_recyclerview_horizontal, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NowPlaying3Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBlurredArt = null;
    target.recyclerView = null;

    super.unbind();
  }
}
