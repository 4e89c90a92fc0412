/*
 * Connects ScanActivity's annotated fields to views in the inflated layout; each lookup is
 * required, so a missing ID or wrong type throws during binding. The scan button and the folder
 * text view get debounced click listeners that call onScanClicked and showFolders. Those two views
 * are kept so unbind can remove the listeners. unbind nulls every field and listener and may run
 * only once.
 */
package musicplayer.s9music.mp3player.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ezy.ui.view.RoundButton;

import musicplayer.s9music.mp3player.R;

public class ScanActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private ScanActivity target;

  private View scanButtonView;
  private View folderView;

  public ScanActivity_ViewBinding(final ScanActivity target, View source) {
    this.target = target;

    View view;
    target.scanBackground = Utils.findRequiredViewAsType(source, R.id.scan_background, "field 'scanBackground'", ImageView.class);
    target.scanRadarView = Utils.findRequiredViewAsType(source, R.id.scan_radar, "field 'scanRadarView'", ImageView.class);
    target.scanComplete = Utils.findRequiredViewAsType(source, R.id.scan_complete_imageview, "field 'scanComplete'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanButton' and method 'onScanClicked'");
    target.scanButton = Utils.castView(view, R.id.scan_button, "field 'scanButton'", RoundButton.class);
    // Kept only so unbind can detach the click listener.
    scanButtonView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onScanClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScanClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView, "field 'folderTextView' and method 'showFolders'");
    target.folderTextView = Utils.castView(view, R.id.textView, "field 'folderTextView'", TextView.class);
    folderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showFolders(v);
      }
    });
    target.ignoreShortSongCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_song_checkbox, "field 'ignoreShortSongCheckbox'", CheckBox.class);
    target.ignoreShortFileCheckbox = Utils.findRequiredViewAsType(source, R.id.ignore_short_file_checkbox, "field 'ignoreShortFileCheckbox'", CheckBox.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress, "field 'progressTextView'", TextView.class);
    target.processingFileTextView = Utils.findRequiredViewAsType(source, R.id.scan_progress_textview, "field 'processingFileTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scanBackground = null;
    target.scanRadarView = null;
    target.scanComplete = null;
    target.scanButton = null;
    target.folderTextView = null;
    target.ignoreShortSongCheckbox = null;
    target.ignoreShortFileCheckbox = null;
    target.progressTextView = null;
    target.processingFileTextView = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
    folderView.setOnClickListener(null);
    folderView = null;
  }
}
