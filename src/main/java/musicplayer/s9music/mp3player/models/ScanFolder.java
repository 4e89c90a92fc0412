package musicplayer.s9music.mp3player.models;

/**
 * A stored folder to scan: its row id in the {@code incexc} table and its path.
 */
public class ScanFolder {

    public long id;
    public String path;

    public ScanFolder(long id, String path) {
        this.id = id;
        this.path = path;
    }
}
