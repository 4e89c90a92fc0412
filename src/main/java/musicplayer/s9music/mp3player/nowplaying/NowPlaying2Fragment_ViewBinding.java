/*
 * Extends the base binding with the three required views of the next-song preview. super binds the
 * base fields first; unbind clears this class's fields before delegating, so the base class's
 * check and clearing still run.
 */
package musicplayer.s9music.mp3player.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.widgets.CircleImageView;

public class NowPlaying2Fragment_ViewBinding extends BaseNowplayingFragment_ViewBinding {
  /**
   * A typed reference kept apart from the base binding's own target field; each is cleared by its
   * own unbind.
   */
  private NowPlaying2Fragment target;

  public NowPlaying2Fragment_ViewBinding(NowPlaying2Fragment target, View source) {
    super(target, source);
    this.target = target;

    target.nextView = Utils.findRequiredViewAsType(source, R.id.nextView, "field 'nextView'", ViewGroup.class);
    target.nextSong = Utils.findRequiredViewAsType(source, R.id.title_next, "field 'nextSong'", TextView.class);
    target.nextArt = Utils.findRequiredViewAsType(source, R.id.album_art_next, "field 'nextArt'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    NowPlaying2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nextView = null;
    target.nextSong = null;
    target.nextArt = null;

    super.unbind();
  }
}
