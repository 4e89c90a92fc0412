/*
 * Wires the four views of a folder-selection row into a FolderSelectionViewHolder and later
 * releases them. The constructor looks up each id in the row view and stores the cast view in the
 * matching holder field. unbind nulls those fields and drops the kept holder, so it may be called
 * only once per binding.
 */
package musicplayer.s9music.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;

public class ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding implements Unbinder {
  private ScanFoldersAdapter.FolderSelectionViewHolder target;

  public ScanFoldersAdapter$FolderSelectionViewHolder_ViewBinding(ScanFoldersAdapter.FolderSelectionViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing or the view is
    // not of the given class, so a row layout without these ids cannot be bound.
    target.checkImageView = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'checkImageView'", ImageView.class);
    target.folderNameTextView = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderNameTextView'", TextView.class);
    target.folderPathTextView = Utils.findRequiredViewAsType(source, R.id.folder_path, "field 'folderPathTextView'", TextView.class);
    target.songsCount = Utils.findRequiredViewAsType(source, R.id.songs_count, "field 'songsCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanFoldersAdapter.FolderSelectionViewHolder target = this.target;
    // this.target is cleared before the fields, so a second unbind finds null and throws instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkImageView = null;
    target.folderNameTextView = null;
    target.folderPathTextView = null;
    target.songsCount = null;
  }
}
