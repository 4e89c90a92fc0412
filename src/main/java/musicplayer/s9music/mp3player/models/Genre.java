/*
 * An immutable genre: its id, name and album and song counts, fixed when it is built.
 */
package musicplayer.s9music.mp3player.models;

public class Genre {
    public final long id;
    public final String name;
    public final int albumCount;
    public final int songCount;

    public Genre(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
