/*
 * Binds the views of a now-playing layout into a BaseNowplayingFragment's fields and later clears
 * them. The constructor looks each id up under the source view: four lookups are required and fail
 * when the id is absent or has another type, and the rest are optional and leave their field null,
 * so fragment code must null-check those. unbind detaches the target and nulls every field, so no
 * view is held once the hierarchy is gone; subclasses extend both steps for their own fields.
 */
package musicplayer.s9music.mp3player.nowplaying;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.timely.TimelyView;
import musicplayer.s9music.mp3player.widgets.CircularSeekBar;
import musicplayer.s9music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class BaseNowplayingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already spent.
   */
  private BaseNowplayingFragment target;

  public BaseNowplayingFragment_ViewBinding(BaseNowplayingFragment target, View source) {
    this.target = target;

    target.albumart = Utils.findOptionalViewAsType(source, R.id.album_art, "field 'albumart'", ImageView.class);
    target.shuffle = Utils.findOptionalViewAsType(source, R.id.shuffle, "field 'shuffle'", ImageView.class);
    target.favourite = Utils.findOptionalViewAsType(source, R.id.favourite, "field 'favourite'", ImageView.class);
    // previous, next, songtitle and songartist are the required views, so every layout used with
    // this fragment must contain these four ids.
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
    target.mPlayPause = Utils.findOptionalViewAsType(source, R.id.playpause, "field 'mPlayPause'", PlayPauseButton.class);
    target.playPauseFloating = Utils.findOptionalViewAsType(source, R.id.playpausefloating, "field 'playPauseFloating'", FloatingActionButton.class);
    // Plain findViewById with no type check: the field is null when the layout lacks this id, and
    // any View type is accepted.
    target.playPauseWrapper = source.findViewById(R.id.playpausewrapper);
    target.songtitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songtitle'", TextView.class);
    target.songalbum = Utils.findOptionalViewAsType(source, R.id.song_album, "field 'songalbum'", TextView.class);
    target.songartist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'songartist'", TextView.class);
    target.songduration = Utils.findOptionalViewAsType(source, R.id.song_duration, "field 'songduration'", TextView.class);
    target.elapsedtime = Utils.findOptionalViewAsType(source, R.id.song_elapsed_time, "field 'elapsedtime'", TextView.class);
    target.mProgress = Utils.findOptionalViewAsType(source, R.id.song_progress, "field 'mProgress'", SeekBar.class);
    target.mCircularProgress = Utils.findOptionalViewAsType(source, R.id.song_progress_circular, "field 'mCircularProgress'", CircularSeekBar.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.queue_recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The five TimelyView fields and hourColon are all optional, so a layout may leave out this
    // time display entirely.
    target.timelyView11 = Utils.findOptionalViewAsType(source, R.id.timelyView11, "field 'timelyView11'", TimelyView.class);
    target.timelyView12 = Utils.findOptionalViewAsType(source, R.id.timelyView12, "field 'timelyView12'", TimelyView.class);
    target.timelyView13 = Utils.findOptionalViewAsType(source, R.id.timelyView13, "field 'timelyView13'", TimelyView.class);
    target.timelyView14 = Utils.findOptionalViewAsType(source, R.id.timelyView14, "field 'timelyView14'", TimelyView.class);
    target.timelyView15 = Utils.findOptionalViewAsType(source, R.id.timelyView15, "field 'timelyView15'", TimelyView.class);
    target.hourColon = Utils.findOptionalViewAsType(source, R.id.hour_colon, "field 'hourColon'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseNowplayingFragment target = this.target;
    // A second call throws instead of doing nothing, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumart = null;
    target.shuffle = null;
    target.favourite = null;
    target.previous = null;
    target.next = null;
    target.mPlayPause = null;
    target.playPauseFloating = null;
    target.playPauseWrapper = null;
    target.songtitle = null;
    target.songalbum = null;
    target.songartist = null;
    target.songduration = null;
    target.elapsedtime = null;
    target.mProgress = null;
    target.mCircularProgress = null;
    target.recyclerView = null;
    target.timelyView11 = null;
    target.timelyView12 = null;
    target.timelyView13 = null;
    target.timelyView14 = null;
    target.timelyView15 = null;
    target.hourColon = null;
  }
}
