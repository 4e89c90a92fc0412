/*
 * Shows the play queue, one row per song in list order. The row whose index equals the service's
 * queue position is drawn in the accent colour. While attached to a RecyclerView, the adapter
 * subscribes to PlayerState.songSubject; each new song re-reads the queue position and redraws
 * only the old and new highlighted rows. A tap sets the service's queue position on a background
 * thread.
 */
package musicplayer.s9music.mp3player.adapters;

import android.content.res.ColorStateList;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.PlayerState;

/**
 * The play queue, one row per song in queue order; the row at the service's queue position is
 * drawn in the accent colour, and a tap plays the row's song. In a horizontal list the rows are
 * cards of a fixed width.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ItemHolder> {
    private final AppCompatActivity activity;
    private List<Song> songList;
    /**
     * -1 means no row is highlighted, since no row index is negative.
     */
    private int currentPosition = -1;
    /**
     * Set only while attached, and disposed on detach so the subscription ends with the list.
     */
    private Disposable songChanges;

    public QueueAdapter(AppCompatActivity activity, List<Song> songList) {
        this.activity = activity;
        this.songList = songList;
    }

    public List<Song> getSongList() {
        return songList;
    }

    /**
     * Takes the new list without notifying: the caller dispatches the changes.
     */
    public void setSongList(List<Song> songList) {
        this.songList = songList;
        // The highlight follows the new list. For example, if the service is at position 3, row 3
        // is drawn in the accent colour once the caller dispatches its changes.
        currentPosition = readQueuePosition();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, not as an error.
        return songList == null ? 0 : songList.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue_song, parent, false);
        // Only a horizontal LinearLayoutManager makes rows cards of fixed width. A vertical one,
        // or any other manager, keeps the layout's width.
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) ((RecyclerView) parent).getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            view.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.queue_card_width);
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = songList.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        if (position == currentPosition) {
            int accent = AppUtils.getAccentColor(activity);
            holder.title.setTextColor(accent);
            holder.artist.setTextColor(accent);
        } else {
            // A recycled holder may have been an accent row, so its original colours are put back
            // here.
            holder.title.setTextColor(holder.titleColors);
            holder.artist.setTextColor(holder.artistColors);
        }
    }

    /**
     * While shown, follows the service to the next song, moving the highlight.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Song changes are observed on the main thread, because moveHighlight calls
        // notifyItemChanged.
        songChanges = PlayerState.songSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> moveHighlight(), e -> e.printStackTrace());
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (songChanges != null) {
            songChanges.dispose();
            songChanges = null;
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private void moveHighlight() {
        int previous = currentPosition;
        currentPosition = readQueuePosition();
        // For example, moving from 2 to 3 redraws rows 2 and 3 only. When the position is
        // unchanged, nothing is redrawn.
        if (previous != currentPosition) {
            // Each index is checked against the list size, because the service position can be -1
            // or past the end of this list.
            if (previous >= 0 && previous < getItemCount()) {
                notifyItemChanged(previous);
            }
            if (currentPosition >= 0 && currentPosition < getItemCount()) {
                notifyItemChanged(currentPosition);
            }
        }
    }

    private static int readQueuePosition() {
        Integer position = MusicController.getQueuePosition();
        // getQueuePosition returns a boxed Integer, so a null is also read as no position.
        return position == null ? -1 : position;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final ColorStateList titleColors;
        final ColorStateList artistColors;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.queue_song_title);
            artist = view.findViewById(R.id.queue_song_artist);
            // Captured before any bind changes them, so non-current rows can get their default
            // colours back.
            titleColors = title.getTextColors();
            artistColors = artist.getTextColors();
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // A row whose adapter position is pending or removed does nothing when tapped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The tapped index is sent as the queue position, off the main thread.
            BackgroundExecutor.execute(() -> MusicController.setQueuePosition(position));
        }
    }
}
