/*
 * Assigns ScanFoldersFragment's six annotated view fields from the inflated layout and throws if a
 * required ID is missing or has the wrong type. No click listeners are wired here; the fragment
 * attaches its own. unbind nulls every field, and a second call throws because target is already
 * null.
 */
package musicplayer.s9music.mp3player.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import musicplayer.s9music.mp3player.R;

public class ScanFoldersFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private ScanFoldersFragment target;

  public ScanFoldersFragment_ViewBinding(ScanFoldersFragment target, View source) {
    this.target = target;

    target.folderRecyclerView = Utils.findRequiredViewAsType(source, R.id.folder_recycler_view, "field 'folderRecyclerView'", RecyclerView.class);
    target.okButton = Utils.findRequiredViewAsType(source, R.id.button_ok, "field 'okButton'", RoundButton.class);
    target.selectAllImageView = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'selectAllImageView'", ImageView.class);
    target.selectAllTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'selectAllTitle'", TextView.class);
    // select_all is bound as a plain View, so a view of any type with that ID is accepted.
    target.selectAllView = Utils.findRequiredView(source, R.id.select_all, "field 'selectAllView'");
    target.waitingProgress = Utils.findRequiredViewAsType(source, R.id.waiting_progress, "field 'waitingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScanFoldersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.folderRecyclerView = null;
    target.okButton = null;
    target.selectAllImageView = null;
    target.selectAllTitle = null;
    target.selectAllView = null;
    target.waitingProgress = null;
  }
}
