package musicplayer.s9music.mp3player.models.folder;

/**
 * A folder that holds songs of the library: its path, its name and how many songs it holds.
 */
public class MediaFolder {
    public final String path;
    public final String name;
    public final int songCount;

    public MediaFolder(String path, String name, int songCount) {
        this.path = path;
        this.name = name;
        this.songCount = songCount;
    }
}
