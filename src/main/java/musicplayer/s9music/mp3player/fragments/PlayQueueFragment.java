package musicplayer.s9music.mp3player.fragments;

/**
 * The play queue opened from the mini player, over the main screen's content: the same list as
 * QueueActivity's.
 */
public class PlayQueueFragment extends QueueFragment {
}
