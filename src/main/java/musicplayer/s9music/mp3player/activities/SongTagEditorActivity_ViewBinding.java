package musicplayer.s9music.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;

/**
 * Binds SongTagEditorActivity's views by id, the four labels as one list, and wires the cover's
 * click to chooseAlbumArtwork. unbind reverses both.
 */
public class SongTagEditorActivity_ViewBinding implements Unbinder {
  private SongTagEditorActivity target;

  /**
   * Kept so unbind can still remove the listener after it nulls the target fields.
   */
  private View albumArtView;

  public SongTagEditorActivity_ViewBinding(final SongTagEditorActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleEditText'", EditText.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.album, "field 'albumEditText'", EditText.class);
    target.artistEditText = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artistEditText'", EditText.class);
    target.genreEditText = Utils.findRequiredViewAsType(source, R.id.genre, "field 'genreEditText'", EditText.class);
    // This one view fills albumArt and also receives the listener that calls chooseAlbumArtwork.
    view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    albumArtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_background, "field 'albumArtBackground'", ImageView.class);
    target.titleViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.album_label, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.artist_label, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.genre_label, "field 'titleViews'", TextView.class));
  }

  @Override
  public void unbind() {
    SongTagEditorActivity target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.titleEditText = null;
    target.albumEditText = null;
    target.artistEditText = null;
    target.genreEditText = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.titleViews = null;

    // Removing the listener drops the view's reference to the activity.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
