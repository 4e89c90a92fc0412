/*
 * Runs a one-shot library scan screen. On create it restores the two ignore-short checkboxes from
 * AppSettings and, through filterNewSongs, builds default folders from the paths of
 * MediaRepository.getTracks that are absent from getFolders. Pressing scan swaps the form for
 * progress views and runs createFileScan off the main thread. Its pair of disk audio files and
 * MediaStore paths goes to FileScanner, whose callbacks update the percentage and, on completion,
 * show the file count, save the checkbox choices, sync stored folders with
 * ScanState.selectedFolders and turn the button into Done. Folder choices come back from
 * ScanFoldersActivity through onActivityResult.
 */
package musicplayer.s9music.mp3player.activities;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;

import ezy.ui.view.RoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.data.MusicRepository;
import musicplayer.s9music.mp3player.data.QueryHelper;
import musicplayer.s9music.mp3player.models.QueryBuilder;
import musicplayer.s9music.mp3player.models.ScanFolder;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.models.folder.MediaFolder;
import musicplayer.s9music.mp3player.provider.FolderProvider;
import musicplayer.s9music.mp3player.scanner.FileScanner;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppContextHolder;
import musicplayer.s9music.mp3player.utils.FileUtils;
import musicplayer.s9music.mp3player.utils.ScanState;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

public class ScanActivity extends BaseThemedActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @BindView(R.id.scan_background)
    ImageView scanBackground;
    @BindView(R.id.scan_radar)
    ImageView scanRadarView;
    @BindView(R.id.scan_complete_imageview)
    ImageView scanComplete;
    @BindView(R.id.scan_button)
    RoundButton scanButton;
    @BindView(R.id.textView)
    TextView folderTextView;
    @BindView(R.id.ignore_short_song_checkbox)
    CheckBox ignoreShortSongCheckbox;
    @BindView(R.id.ignore_short_file_checkbox)
    CheckBox ignoreShortFileCheckbox;
    @BindView(R.id.scan_progress)
    TextView progressTextView;
    @BindView(R.id.scan_progress_textview)
    TextView processingFileTextView;


    /**
     * Created by startRadarAnimation; it stays null until a scan starts, which is why onResume and
     * onPause check it.
     */
    private Animation scanAnimation;
    /**
     * Null until createFileScan delivers its result; a non-null, unfinished scanner makes back
     * presses ask for confirmation.
     */
    private FileScanner scanner;
    /**
     * Holds the folder diff and the file-collection task so onDestroy and the exit dialog can stop
     * them.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Folders for the next scan. filterNewSongs fills it only while it is still empty, and the
     * picker result replaces it.
     */
    private List<String> scanFolders = new ArrayList<>();
    /** Set once filterNewSongs has delivered, even an empty list. */
    private boolean newFoldersLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        if (ThemeColorModel.isDarkTheme(this)) {
            applyDarkTheme(this);
        }

        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.scan_library);

        folderTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        int textColor = Config.textColorPrimary(this, ThemeHelper.getPrimaryColorKey(this));
        ignoreShortFileCheckbox.setTextColor(textColor);
        ignoreShortSongCheckbox.setTextColor(textColor);
        processingFileTextView.setTextColor(textColor);
        com.afollestad.appthemeengine.util.TintHelper.setTint(ignoreShortFileCheckbox,
                Config.accentColor(this, ThemeHelper.getPrimaryColorKey(ScanActivity.this)),
                false);
        com.afollestad.appthemeengine.util.TintHelper.setTint(ignoreShortSongCheckbox,
                Config.accentColor(this, ThemeHelper.getPrimaryColorKey(ScanActivity.this)),
                false);
        ignoreShortSongCheckbox.setChecked(AppSettings.getInstance(this).isIgnoreShortSongs());
        ignoreShortFileCheckbox.setChecked(AppSettings.getInstance(this).isIgnoreShortFiles());

        filterNewSongs();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logScreen(this, "Scan Music页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops any pending folder diff or file collection, so their results are not
        // delivered to a destroyed activity.
        subscriptions.dispose();
        if (scanner != null) {
            scanner.cancel();
        }
        MusicRepository.getInstance().release();

        // Clears the picker selection, so the next folder picker loads the stored folders and the
        // sync in saveScanSettings returns early.
        ScanState.selectedFolders = null;
    }

    private void filterNewSongs() {
        // zip waits for one emission from each source; despite the names, the first lambda
        // argument is the getTracks result and the second the getFolders result. Example: track
        // folders /a, /b and /c with /b already stored yield [/a, /c].
        this.subscriptions.add(Observable.zip(MusicRepository.getInstance().getTracks(), MusicRepository.getInstance().getFolders(), (pathList, allSongs) -> {
            List<String> songPathList = Stream.of(allSongs).mapIndexed((index, folder) -> folder.path).toList();
            List<String> newSongList = new ArrayList<>();
            for (MediaFolder songPath : pathList) {
                if (!songPathList.contains(songPath.path)) {
                    newSongList.add(songPath.path);
                }
            }
            return newSongList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newSongs -> {
            // Set before the emptiness check so startScan can tell a result has arrived, even when
            // it added nothing.
            newFoldersLoaded = true;
            if (scanFolders.size() <= 0) {//只是在用户没有改变scan folder的情况下作的动作。否则也没有意义。
                scanFolders.addAll(newSongs);
                // The progress text is visible only after startScan ran while no folders had been
                // loaded, so this starts the scan that was left waiting.
                if (processingFileTextView.isShown()) {
                    runScanTask(scanFolders);
                }
            }
        }, e -> e.printStackTrace()));
    }

    @Override
    public int getActivityTheme() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // scanner stays null until file collection finishes, so a back press before that leaves
        // without asking.
        if (scanner != null && !scanner.isFinished()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.exit_scan)
                .positiveText(R.string.exit)
                .negativeText(R.string.dialog_cancel)
                .onPositive((f, which) -> {
                    // scanner is non-null here because the dialog is shown only from onBackPressed
                    // when it is set.
                    scanner.cancel();
                    subscriptions.dispose();
                    finish();
                })
                .show();
    }

    private void startRadarAnimation() {
        scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate);
        scanRadarView.startAnimation(scanAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the radar rotation that onPause cancelled; before the first scan there is
        // nothing to restart.
        if (scanAnimation != null) {
            scanAnimation.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
    }

    @OnClick
    public void showFolders(View view) {
        // Request code 1000 is the one onActivityResult matches to read the chosen folders.
        startActivityForResult(new Intent(this, ScanFoldersActivity.class), 1000);
    }

    @OnClick
    public void onScanClicked(View view) {
        startScan(scanFolders);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {

        if (requestCode == 1000) {
            // Replacing the list makes it non-empty unless nothing was picked, so a late
            // filterNewSongs result no longer overwrites the user's choice.
            if (resultCode == RESULT_OK) { //scan folder changed.
                ArrayList<String> selectedPaths = intentData.getStringArrayListExtra("ScanFolders");
                scanFolders.clear();
                scanFolders.addAll(selectedPaths);
            }
        }

        super.onActivityResult(requestCode, resultCode, intentData);
    }

    private void startScan(final List<String> foldersToBeScanned) {
        startRadarAnimation();

        scanButton.setText(getString(R.string.scanning));
        // Disabling the button blocks a second scan while this one runs; onScanFinished enables it
        // again as Done.
        scanButton.setEnabled(false);
        folderTextView.setVisibility(View.GONE);
        ignoreShortSongCheckbox.setVisibility(View.GONE);
        ignoreShortFileCheckbox.setVisibility(View.GONE);
        progressTextView.setVisibility(View.VISIBLE);
        processingFileTextView.setVisibility(View.VISIBLE);
        // With an empty list that filterNewSongs has not delivered yet, only the scanning text
        // shows, and filterNewSongs starts the scan when its result arrives. Once it has, an empty
        // list is scanned and ends at once.
        if (scanFolders.isEmpty() && !newFoldersLoaded) {
            processingFileTextView.setText(getString(R.string.scanning));
        } else {
            runScanTask(foldersToBeScanned);
        }
    }

    private void runScanTask(final List<String> foldersToBeScanned) {
        // createFileScan already moves to an I/O thread and back, so scanFiles runs on the main
        // thread; collection errors are only printed, and the screen stays in its scanning state.
        subscriptions.add(
                createFileScan(foldersToBeScanned).subscribe(
                        paths -> scanFiles(paths),
                        e -> e.printStackTrace()));
    }

    private void scanFiles(Pair<List<String>, List<String>> scanFilePath) {
        // The checkbox states are read at this point, while the boxes are hidden, so they hold
        // what the user set before pressing scan.
        scanner = FileScanner.start(scanFilePath.first,
                scanFilePath.second,
                ignoreShortSongCheckbox.isChecked(),
                ignoreShortFileCheckbox.isChecked(),
                new FileScanner.Callback() {
                    @Override
                    public void onProgress(final String filePath) {
                        updateProgress(filePath);
                    }

                    @Override
                    public void onComplete() {
                        onScanFinished();
                    }
                });
    }

    private void updateProgress(final String path) {
        // The progress value is scaled by 100 and truncated, so 0.456 shows as 45%.
        progressTextView.setText(((int) (scanner.getProgress() * 100)) + "%");
        processingFileTextView.setText(path);
    }

    private void onScanFinished() {
        progressTextView.setVisibility(View.GONE);
        // scanAnimation is set here because startScan always starts the radar before any scan can
        // finish.
        scanAnimation.cancel();
        scanRadarView.clearAnimation();
        scanBackground.setVisibility(View.INVISIBLE);
        scanRadarView.setVisibility(View.GONE);
        scanComplete.setVisibility(View.VISIBLE);

        showScanResult();
        saveScanSettings();

        scanButton.setText(getString(R.string.done));
        scanButton.setEnabled(true);
        // Replaces the click listener set by the view binding, so the button now finishes the
        // activity instead of calling onScanClicked again.
        scanButton.setOnClickListener(view -> finish());
    }

    private Single<Pair<List<String>, List<String>>> createFileScan(final List<String> folders) {
        return Single.fromCallable(() -> {
            List<String> allFilePaths = new ArrayList<>();
            File currFolder;
            File[] folderFiles;
            for (String folder : folders) {
                currFolder = new File(folder);
                // Only files directly inside each folder are collected, not those in subfolders,
                // and only names that FileUtils accepts as audio.
                folderFiles = currFolder.listFiles(file -> !file.isDirectory() && FileUtils.isAudioFile(file.getName()));

                // listFiles returns null when the path is not a readable directory; such folders
                // are skipped.
                if (folderFiles != null) {
                    for (File file : folderFiles) {
                        allFilePaths.add(file.getAbsolutePath());
                    }
                }
            }

            // Queries only the DATA column, the file path, of every external audio entry in
            // MediaStore.
            QueryBuilder query = new QueryBuilder.Builder()
                    .setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    .setProjection(new String[]{MediaStore.MediaColumns.DATA})
                    .build();
            List<String> mediaStorePaths = QueryHelper.loadSongs(
                    this, cursor -> cursor.getString(0), query);

            // first holds the files found on disk and second the MediaStore paths; scanFiles hands
            // them to FileScanner in that order.
            return Pair.create(allFilePaths, mediaStorePaths);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private void showScanResult() {
        // scanner is set because this runs only from onScanFinished, after scanFiles started it.
        String count = "" + scanner.getFileCount();
        String text = getString(R.string.scan_result, count);
        int countLength = count.length();

        // indexOf finds the first occurrence of the count in the formatted text; for a count of
        // 12, the two spans cover those two characters, at double size and in the dark-theme
        // accent color.
        int startIndex = text.indexOf(count);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new RelativeSizeSpan(2f), startIndex, startIndex + countLength, 0);
        int textColor = ContextCompat.getColor(this, R.color.colorAccentDarkTheme);
        spannableString.setSpan(new ForegroundColorSpan(textColor), startIndex, startIndex + countLength, 0);
        processingFileTextView.setText(spannableString);
    }

    private void saveScanSettings() {
        {
            AppSettings settings = AppSettings.getInstance(this);
            // Each setting is written only when its checkbox differs from the stored value.
            if (ignoreShortFileCheckbox.isChecked() != settings.isIgnoreShortFiles()) {
                settings.setIgnoreShortFiles(ignoreShortFileCheckbox.isChecked());
            }
            if (ignoreShortSongCheckbox.isChecked() != settings.isIgnoreShortSongs()) {
                settings.setIgnoreShortSongs(ignoreShortSongCheckbox.isChecked());
            }

            // Publishes the pair to ScanState, ignore-short-files first and ignore-short-songs
            // second.
            ScanState.ignoreShortSettings.onNext(Pair.create(ignoreShortFileCheckbox.isChecked(), ignoreShortSongCheckbox.isChecked()));
        }

        // sync the stored folders with the ones picked for this scan
        Completable.fromAction(() -> {
            Context context = AppContextHolder.getInstance().getContext();
            if (context == null) {
                return;
            }
            // Null means no picker selection has been confirmed since the last sync, so the stored
            // folders stay as they are.
            List<String> scanPaths = ScanState.selectedFolders;
            if (scanPaths == null) {
                return;
            }

            List<ScanFolder> folderList = FolderProvider.getInstance().getFolders(context);
            List<String> dbpaths = Stream.of(folderList).mapIndexed((index, folder) -> folder.path).toList();
            // Example: picking /a and /b while /b and /c are stored inserts /a and deletes /c;
            // when both lists are empty nothing is written.
            List<String> toInsert = Stream.of(scanPaths).filter(s -> !dbpaths.contains(s)).toList();
            List<ScanFolder> toDelete = Stream.of(folderList).filter(folder -> !scanPaths.contains(folder.path)).toList();
            if (toInsert.size() > 0 || toDelete.size() > 0) {
                FolderProvider.getInstance().updateFolders(context, toInsert, toDelete);
            }

            // Cleared so that a later visit to the folder picker loads the stored folders instead
            // of this selection.
            ScanState.selectedFolders = null;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {}, e -> e.printStackTrace());
    }
}
