package musicplayer.s9music.mp3player.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

import musicplayer.s9music.mp3player.models.Song;

/**
 * Compares two song lists for DiffUtil: the same item when the song ids match, the same contents
 * when the songs are equal.
 */
public class SongDiffCallback extends DiffUtil.Callback {

    private final List<Song> newList;
    private final List<Song> oldList;

    public SongDiffCallback(List<Song> newList, List<Song> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).songId == newList.get(newItemPosition).songId;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
