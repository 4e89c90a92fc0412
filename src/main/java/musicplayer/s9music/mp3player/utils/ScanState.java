package musicplayer.s9music.mp3player.utils;

import android.support.v4.util.Pair;

import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * What the scan screens share for one session.
 */
public class ScanState {

    /**
     * The folder paths picked on the folder screen this session; null while nothing was picked.
     */
    public static List<String> selectedFolders;

    /**
     * The ignore-short boxes of each finished scan, as (short files, short songs).
     */
    public static final BehaviorSubject<Pair<Boolean, Boolean>> ignoreShortSettings = BehaviorSubject.create();
}
