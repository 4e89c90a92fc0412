/*
 * Lets the user choose which folders to scan. The adapter is filled from
 * MediaRepository.getTracks, and its checks are then preset from ScanState.selectedFolders when an
 * earlier pick exists, or otherwise from the paths of getFolders. A select-all row shows whether
 * every row is checked, updated both through the adapter's change callback and when checks are
 * preset, and a tap on it toggles all rows. OK stores the checked paths in ScanState for
 * ScanActivity's folder sync and returns the selected folders to the host activity as the
 * ScanFolders extra with RESULT_OK.
 */
package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Stream;
import com.jakewharton.rxbinding2.view.RxView;
import com.afollestad.appthemeengine.Config;

import ezy.ui.view.RoundButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.adapters.ScanFoldersAdapter;
import musicplayer.s9music.mp3player.data.MusicRepository;
import musicplayer.s9music.mp3player.utils.ScanState;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

public class ScanFoldersFragment extends Fragment {
    @BindView(R.id.folder_recycler_view)
    RecyclerView folderRecyclerView;
    @BindView(R.id.button_ok)
    RoundButton okButton;
    @BindView(R.id.iv_selection)
    ImageView selectAllImageView;
    @BindView(R.id.song_title)
    TextView selectAllTitle;
    @BindView(R.id.select_all)
    View selectAllView;
    @BindView(R.id.waiting_progress)
    ProgressBar waitingProgress;

    private Unbinder unbinder;
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    /**
     * Captured in onAttach; used for theme lookups and to return the result.
     */
    private Activity activity;
    /**
     * True when the selected count equals the adapter's item count; an empty list counts as all
     * selected, since 0 equals 0.
     */
    private boolean allSelected;
    private ScanFoldersAdapter adapter;
    /**
     * Holds the OK-click and folder-loading streams; disposed in onDestroyView.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
        checkedIcon = ContextCompat.getDrawable(context, R.drawable.ic_playlist_add_checked);
        uncheckedIcon = ContextCompat.getDrawable(context, R.drawable.ic_playlist_add_unchecked);
        // Only the unchecked icon is tinted with the theme icon color; the checked icon keeps its
        // own colors.
        uncheckedIcon.setColorFilter(Config.iconColor(context, ThemeHelper.getPrimaryColorKey(context)), PorterDuff.Mode.SRC_ATOP);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_folder_selection, container, false);
        unbinder = ButterKnife.bind(this, view);

        initViews();
        return view;
    }

    private void initViews() {
        com.afollestad.appthemeengine.util.TintHelper.setTint(waitingProgress,
                Config.accentColor(activity, ThemeHelper.getPrimaryColorKey(activity)),
                false);
        int textColor = Config.textColorPrimary(activity, ThemeHelper.getPrimaryColorKey(activity));
        selectAllTitle.setTextColor(textColor);
        // Hidden until populateFolders has preset the checks, so select-all cannot be used on a
        // half-loaded list.
        selectAllView.setVisibility(View.INVISIBLE);
        // throttleFirst passes the first click and ignores further clicks for one second, so a
        // double tap finishes only once.
        subscriptions.add(RxView.clicks(okButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> finishWithSelection(),
                e -> e.printStackTrace()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        folderRecyclerView.setLayoutManager(layoutManager);
        // The adapter calls this when the selection changes; with three folders, checking the
        // third makes the counts equal and shows the checked icon.
        adapter = new ScanFoldersAdapter(checkedIcon, uncheckedIcon, () -> {
            if (adapter.getSelectedFolders().size() == adapter.getItemCount()) {
                this.allSelected = true;
            } else {
                this.allSelected = false;
            }
            updateSelectAllIcon();
        });
        folderRecyclerView.setAdapter(adapter);

        loadFolders();
    }

    private void updateSelectAllIcon() {
        if (allSelected) {
            selectAllImageView.setImageDrawable(checkedIcon);
        } else {
            selectAllImageView.setImageDrawable(uncheckedIcon);
        }
    }

    private void loadFolders() {
        Log.e("ScanFoldersFragment", "Load folders");
        this.subscriptions.add(MusicRepository.getInstance().getTracks().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(tracks -> {
            // The rows are set first; the checks are preset only afterwards, in populateFolders.
            adapter.setFolders(tracks);
            if (ScanState.selectedFolders != null) {//不为空，表示用户之前scan过，那么我们展示用户之前选择的目录
                populateFolders(ScanState.selectedFolders);
            } else {
                // Stored folders are reduced to their paths so they can be passed on as the
                // checked paths.
                this.subscriptions.add(MusicRepository.getInstance().getFolders()
                        .map(folderList -> Stream.of(folderList).mapIndexed((index, folder) -> folder.path).toList())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> populateFolders(data),
                                e -> e.printStackTrace()));
            }
        }, e -> e.printStackTrace()));
    }

    private void populateFolders(List<String> data) {
        adapter.setCheckedPaths(data);
        if (adapter.getSelectedFolders().size() == adapter.getItemCount()) {
            this.allSelected = true;
        } else {
            this.allSelected = false;
        }
        updateSelectAllIcon();
        // The listener is attached only once folders are shown; each tap flips allSelected and
        // applies it to every row through the adapter.
        selectAllView.setOnClickListener(view -> {
            this.allSelected = !allSelected;
            this.adapter.selectAll(allSelected);
            updateSelectAllIcon();
        });
        selectAllView.setVisibility(View.VISIBLE);
        waitingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing before unbinding keeps late loading results from reaching views that unbind is
        // about to null.
        subscriptions.dispose();
        unbinder.unbind();
    }

    public void finishWithSelection() {
        // The throttled click can arrive after the fragment has been removed; then nothing is
        // stored or returned.
        if (isAdded()) {
            // read by ScanActivity once a scan finishes to insert or remove the stored folders
            ScanState.selectedFolders = adapter.getCheckedPaths();
            Intent intent = new Intent();
            intent.putStringArrayListExtra("ScanFolders", adapter.getSelectedFolders());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
