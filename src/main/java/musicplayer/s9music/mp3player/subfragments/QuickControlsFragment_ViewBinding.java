/*
 * Links QuickControlsFragment's view fields to the inflated layout and unlinks them later. The
 * constructor looks up each field by its id in source and assigns the view straight into the
 * fragment. unbind() nulls those same fields and drops its own fragment reference, so calling
 * unbind() a second time throws IllegalStateException.
 */
package musicplayer.s9music.mp3player.subfragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Assigns the fragment's view fields from the inflated layout by id, and clears them all again on
 * unbind().
 */
public class QuickControlsFragment_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind() can reach the fragment; null after unbind, which marks the bindings as
     * cleared.
     */
    private QuickControlsFragment fragment;

    /**
     * A missing id, or a view of the wrong type, makes these lookups throw at bind time with a
     * message naming the field. A layout change that breaks a binding therefore fails here, not
     * later at first use.
     */
    public QuickControlsFragment_ViewBinding(QuickControlsFragment fragment, View source) {
        this.fragment = fragment;

        fragment.topContainer = Utils.findRequiredView(source, R.id.topContainer, "field 'topContainer'");
        fragment.quickControlFrame = Utils.findRequiredView(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
        fragment.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
        fragment.mSeekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
        fragment.mPlayPauseExpanded = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
        fragment.mPlayPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
        fragment.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        fragment.mTitleExpanded = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
        fragment.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
        fragment.mArtistExpanded = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
        fragment.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
        fragment.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
        fragment.mPlayQueue = Utils.findRequiredViewAsType(source, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
        fragment.playPauseWrapperExpanded = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
        fragment.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
        fragment.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
    }

    @Override
    public void unbind() {
        QuickControlsFragment fragment = this.fragment;
        // Makes unbind() one-shot; the fragment calls it once from onDestroyView.
        if (fragment == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Drops the reference before nulling the fields, so any later unbind() hits the guard
        // above.
        this.fragment = null;

        // After this, any code that touches these fields hits null. The owning fragment must end
        // its subscriptions before calling unbind().
        fragment.topContainer = null;
        fragment.quickControlFrame = null;
        fragment.mProgress = null;
        fragment.mSeekBar = null;
        fragment.mPlayPauseExpanded = null;
        fragment.mPlayPause = null;
        fragment.mTitle = null;
        fragment.mTitleExpanded = null;
        fragment.mArtist = null;
        fragment.mArtistExpanded = null;
        fragment.mAlbumArt = null;
        fragment.mBlurredArt = null;
        fragment.mPlayQueue = null;
        fragment.playPauseWrapperExpanded = null;
        fragment.previous = null;
        fragment.next = null;
    }
}
