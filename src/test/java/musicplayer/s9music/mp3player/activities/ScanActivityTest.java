/*
 * Runs the scan screens on a temporary folder tree. A shadowed MediaScannerConnection records each
 * path it is handed and inserts the file into MediaStoreFixture as a song, then answers with its
 * content uri. It answers either at once or later, when a test runs the held answer. setUp resets
 * the static store, repository, ScanState and scanner flags, then writes files whose byte sizes
 * and registered durations decide which ones the scan counts as new and long enough. Tests tap
 * ScanActivity and ScanFoldersActivity and poll the main looper until the scan button reads Done.
 */
package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import musicplayer.s9music.mp3player.MediaStoreFixture;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.data.MusicRepository;
import musicplayer.s9music.mp3player.provider.FolderProvider;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.ScanState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan screens on a real folder tree: rock holds a.mp3 (in the store), b.mp3 and F.MP3 (new)
 * and notes.txt; jazz holds c.mp3 (in the store), d.ogg (new, a 10 s song) and e.mp3 (new, 1 KB).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanActivityTest.AnsweringMediaScanner.class)
public class ScanActivityTest {
    private static final android.net.Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** The host's media scanner: stores each file and answers with its uri, or holds the answer. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringMediaScanner extends ShadowMediaScannerConnection {
        /**
         * Set by the test thread and read by whichever thread calls scanFile, so it is volatile.
         */
        static volatile boolean hold;
        /**
         * Answers are added by the scanning side and run by the test thread, so a copy-on-write
         * list keeps the two from interfering.
         */
        static final List<Runnable> held = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The superclass call records the paths in getSavedPaths before any answer runs.
            // scanned() reads that record.
            ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
            for (String path : paths) {
                // Each answer stores the file as the song "New" with 200_000 ms and size 1, then
                // calls back with AUDIO plus the new row's id.
                Runnable answer = () -> callback.onScanCompleted(path, ContentUris.withAppendedId(AUDIO,
                        MediaStoreFixture.addSong(context, path, "New", "Artist", "Album", 9, 200_000, 1)));
                if (hold) {
                    held.add(answer);
                } else {
                    answer.run();
                }
            }
        }
    }

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Context context;
    private String rock;
    private String jazz;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        MediaStoreFixture.register();
        MusicRepository.getInstance().release();
        // These statics outlive a single test, so each one is reset here to keep one test's
        // folders or held answers from leaking into the next.
        ScanState.selectedFolders = null;
        AnsweringMediaScanner.hold = false;
        AnsweringMediaScanner.held.clear();
        rock = temp.newFolder("music", "rock").getPath();
        jazz = temp.newFolder("music", "jazz").getPath();
        // a.mp3 and c.mp3 are 200 KB and 200 s long and are already in the store. Every other file
        // is new to the scan.
        MediaStoreFixture.addSong(context, file(rock, "a.mp3", 200, 200), "A", "Band", "One", 1, 200_000, 200 * 1024);
        MediaStoreFixture.addSong(context, file(jazz, "c.mp3", 200, 200), "C", "Trio", "Two", 2, 200_000, 200 * 1024);
        file(rock, "b.mp3", 200, 200);
        file(rock, "F.MP3", 200, 200);
        file(rock, "notes.txt", 200, 200);
        // d.ogg lasts only 10 s, and e.mp3 is only 1 KB. They are the short song and the short
        // file that the ignore settings drop.
        file(jazz, "d.ogg", 200, 10);
        file(jazz, "e.mp3", 1, 200);
    }

    /**
     * Writes kb * 1024 zero bytes and registers seconds * 1000 as the duration that
     * MediaMetadataRetriever reports for the path. For example, file(jazz, "d.ogg", 200, 10) gives
     * 204800 bytes and "10000".
     */
    private static String file(String folder, String name, int kb, int seconds) throws IOException {
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[kb * 1024]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        return file.getPath();
    }

    /**
     * Polls up to 500 times at 10 ms each, about 5 s plus idling. Each pass idles the main looper
     * so results posted from background threads reach the views. The final assertion fails if the
     * condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Set<String> scanned() {
        return ShadowMediaScannerConnection.getSavedPaths();
    }

    private static Set<String> set(String... paths) {
        return new HashSet<>(Arrays.asList(paths));
    }

    private void scanToTheEnd(ScanActivity scan) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per main-loop turn
        scan.findViewById(R.id.scan_button).performClick();
        waitFor(() -> text(scan, R.id.scan_button).equals("Done"));
    }

    @Test
    public void scanHandsTheNewLongSongsToTheMediaScannerAndShowsTheCount() throws Exception {
        AppSettings settings = AppSettings.getInstance(context);
        // Both settings start off and the two checkbox taps turn them on. The later assertion
        // confirms that the taps were saved.
        settings.setIgnoreShortSongs(false);
        settings.setIgnoreShortFiles(false);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.ignore_short_song_checkbox).performClick();
        scan.findViewById(R.id.ignore_short_file_checkbox).performClick();

        scanToTheEnd(scan);

        // Nothing stored: both track folders go; the short song and file and the text file don't.
        assertEquals(set(rock + "/b.mp3", rock + "/F.MP3"), scanned());
        // The count is the two files handed to the scanner, b.mp3 and F.MP3. The upper-case name
        // still counts as an mp3.
        assertEquals("2 new songs found", text(scan, R.id.scan_progress_textview));
        assertTrue(settings.isIgnoreShortSongs() && settings.isIgnoreShortFiles());
        // Once the scan is done, the same button closes the screen.
        scan.findViewById(R.id.scan_button).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void chosenFoldersAreScannedAndStoredInPlaceOfTheOldOnes() throws Exception {
        // old is never created on disk, so it holds no tracks and has no row on the folder screen.
        String old = temp.getRoot() + "/old";
        FolderProvider.getInstance().updateFolders(context, Arrays.asList(rock, old), new ArrayList<>());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.textView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(scan).getNextStartedActivityForResult();
        // The folder text opens ScanFoldersActivity for result with request code 1000, and its
        // result is passed back to the scan screen below.
        assertEquals(1000, started.requestCode);
        ScanFoldersActivity folders = Robolectric.buildActivity(ScanFoldersActivity.class, started.intent).setup().get();
        View selectAll = folders.findViewById(R.id.select_all);
        // Select-all becomes visible only after the folder list has loaded, so the ticks are
        // checked after it appears.
        waitFor(() -> selectAll.getVisibility() == View.VISIBLE);

        // The stored pick is ticked (old is no track folder); select-all follows, also by hand.
        assertTicked(folders, true, false, false);
        // Unticking rock clears select-all. Select-all then ticks both rows, and toggling jazz off
        // and on again clears and restores the select-all tick.
        row(folders, rock).performClick();
        assertTicked(folders, false, false, false);
        selectAll.performClick();
        assertTicked(folders, true, true, true);
        row(folders, jazz).performClick();
        assertTicked(folders, true, false, false);
        row(folders, jazz).performClick();
        assertTicked(folders, true, true, true);
        folders.findViewById(R.id.button_ok).performClick();
        assertTrue(folders.isFinishing());
        Intent result = shadowOf(folders).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        // The result carries the picked paths under "ScanFolders" in either order, so they are
        // compared as a set.
        assertEquals(set(rock, jazz), new HashSet<>(result.getStringArrayListExtra("ScanFolders")));
        shadowOf(scan).receiveResult(started.intent, Activity.RESULT_OK, result);

        scanToTheEnd(scan);

        // jazz's new files are d.ogg and e.mp3, both too short under the default settings, so only
        // rock's two new files reach the scanner.
        assertEquals(set(rock + "/b.mp3", rock + "/F.MP3"), scanned());
        // Stored {rock, old}, picked {rock, jazz}: jazz is inserted, old deleted, rock kept.
        waitFor(() -> ScanState.selectedFolders == null);
        // The stored folders come back in the order jazz, rock.
        assertEquals(Arrays.asList(jazz, rock), FolderProvider.getInstance().getFolders(context).stream()
                .map(folder -> folder.path).collect(Collectors.toList()));
    }

    private static View row(Activity folders, String path) {
        RecyclerView list = folders.findViewById(R.id.folder_recycler_view);
        // Measuring and laying out at 1080x1600 makes the RecyclerView create child rows. Only
        // rows that fit are searched, and a missing row fails with an AssertionError.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (path.equals(((TextView) row.findViewById(R.id.folder_path)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    private void assertTicked(Activity folders, boolean rockTicked, boolean jazzTicked, boolean all) {
        assertEquals(rockTicked, isChecked(row(folders, rock).findViewById(R.id.iv_selection)));
        assertEquals(jazzTicked, isChecked(row(folders, jazz).findViewById(R.id.iv_selection)));
        // The activity-level lookup of iv_selection returns the first view with that id, which the
        // test treats as the select-all tick.
        assertEquals(all, isChecked(folders.findViewById(R.id.iv_selection)));
    }

    private static boolean isChecked(View icon) {
        // A tick counts as checked only when its drawable was made from ic_playlist_add_checked.
        // Any other drawable reads as unchecked.
        int id = shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
        return id == R.drawable.ic_playlist_add_checked;
    }

    @Test
    public void backDuringAScanAsksAndConfirmingStopsIt() throws Exception {
        // With answers held, the scan hands over its first file and then waits for the answer, so
        // exactly one path is recorded.
        AnsweringMediaScanner.hold = true;
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.scan_button).performClick();
        waitFor(() -> scanned().size() == 1);

        scan.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back during a scan does not leave at once: it shows the "Stop the scan?" dialog, and
        // only the positive button finishes the screen.
        assertEquals("Stop the scan?", shadowOf(dialog).getTitle().toString());
        assertFalse(scan.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());

        // A late answer hands no further file and ends nothing on the screen.
        AnsweringMediaScanner.held.get(0).run();
        // The real sleep gives any background reaction to the late answer time to post to the main
        // looper before it is idled.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scanned().size());
        // The button keeps its scanning text, so the late answer did not move the screen to Done.
        assertEquals(scan.getString(R.string.scanning), text(scan, R.id.scan_button));
    }

    @Test
    public void withNoNewFolderTheScanEndsAtOnce() throws Exception {
        // Both track folders are already stored, so the list of new folders is empty.
        FolderProvider.getInstance().updateFolders(context, Arrays.asList(rock, jazz), new ArrayList<>());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The new-folder list (empty: both track folders are stored) arrives before the tap.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        scanToTheEnd(scan);

        assertTrue(scanned().isEmpty());
        // No file is handed over, and the count still appears, as 0.
        assertEquals("0 new songs found", text(scan, R.id.scan_progress_textview));
    }

    @Test
    public void missingFoldersAndFilesThatAreNoFoldersAreSkipped() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.textView).performClick();
        // The folder picker is skipped: a result is delivered directly with a missing folder and a
        // path to a plain file.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ScanFolders",
                        new ArrayList<>(Arrays.asList(temp.getRoot() + "/missing", rock + "/notes.txt"))));

        scanToTheEnd(scan);

        // Neither lists any file (listFiles gives null), so the scan ends at once with none.
        assertTrue(scanned().isEmpty());
        assertEquals("0 new songs found", text(scan, R.id.scan_progress_textview));
    }
}
