/*
 * Copies a Song and adds a mutable selected flag, false at first; the copy's size is 0.
 */
package musicplayer.s9music.mp3player.models;

public class SongSelection extends Song {
    public boolean selected = false;
    public SongSelection(Song song) {
        super(song.songId, song.albumId, song.artistId, song.title, song.artist, song.album, song.duration, song.trackNumber, song.bitrate, song.lossless, song.path);
    }
}
