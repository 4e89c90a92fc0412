package musicplayer.s9music.mp3player.scanner;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.utils.AppContextHolder;

/**
 * Hands the audio files the media store does not list yet to Android's media scanner, one at a
 * time on a background thread: the next file goes once the scanner has answered for the last.
 * Each handled file and the end are reported on the main thread; after cancel nothing is.
 * A short file is smaller than {@link #SHORT_FILE_BYTES}; a short song plays for less than
 * {@link #SHORT_SONG_MS}, as MediaMetadataRetriever reads it (an unreadable length is not short).
 */
public class FileScanner {

    public static final long SHORT_FILE_BYTES = 100 * 1024;
    public static final long SHORT_SONG_MS = 60_000;

    public interface Callback {
        void onProgress(String filePath);

        void onComplete();
    }

    private final List<String> files;
    private final boolean ignoreShortSongs;
    private final boolean ignoreShortFiles;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int handledCount;
    private volatile int fileCount;
    private volatile boolean finished;
    private volatile boolean cancelled;
    private Disposable job;

    private FileScanner(List<String> files, boolean ignoreShortSongs, boolean ignoreShortFiles, Callback callback) {
        this.files = files;
        this.ignoreShortSongs = ignoreShortSongs;
        this.ignoreShortFiles = ignoreShortFiles;
        this.callback = callback;
    }

    /**
     * Starts scanning the paths of filePaths that mediaStorePaths does not hold.
     */
    public static FileScanner start(List<String> filePaths, List<String> mediaStorePaths,
                                    boolean ignoreShortSongs, boolean ignoreShortFiles, Callback callback) {
        List<String> files = new ArrayList<>(filePaths);
        files.removeAll(new HashSet<>(mediaStorePaths));
        FileScanner scanner = new FileScanner(files, ignoreShortSongs, ignoreShortFiles, callback);
        scanner.job = BackgroundExecutor.submit(scanner::run);
        return scanner;
    }

    private void run() {
        Context context = AppContextHolder.getInstance().getContext();
        try {
            for (String path : files) {
                if (cancelled) {
                    return;
                }
                if (!isShort(path) && scan(context, path)) {
                    fileCount++;
                }
                handledCount++;
                post(() -> callback.onProgress(path));
            }
        } catch (InterruptedException e) {
            return;
        }
        post(() -> {
            finished = true;
            callback.onComplete();
        });
    }

    /** Waits for the media scanner's answer; true when it added the file (gave a uri). */
    private static boolean scan(Context context, String path) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        Uri[] added = new Uri[1];
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (scannedPath, uri) -> {
            added[0] = uri;
            answered.countDown();
        });
        answered.await();
        return added[0] != null;
    }

    private boolean isShort(String path) {
        if (ignoreShortFiles && new File(path).length() < SHORT_FILE_BYTES) {
            return true;
        }
        if (ignoreShortSongs) {
            long duration = readDuration(path);
            return duration >= 0 && duration < SHORT_SONG_MS;
        }
        return false;
    }

    /** The length in ms, or -1 when it can't be read. */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    private void post(Runnable report) {
        mainHandler.post(() -> {
            if (!cancelled) {
                report.run();
            }
        });
    }

    /** The part of the files handled so far, from 0 to 1. */
    public float getProgress() {
        return files.isEmpty() ? 1f : (float) handledCount / files.size();
    }

    /** How many files the media scanner added. */
    public int getFileCount() {
        return fileCount;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Stops before the next file and drops the reports still to come. */
    public void cancel() {
        cancelled = true;
        finished = true;
        job.dispose();
    }
}
