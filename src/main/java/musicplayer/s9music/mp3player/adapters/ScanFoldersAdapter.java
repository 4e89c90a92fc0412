/*
 * Shows media folders as rows with name, path, song count and a check icon, and tracks which
 * folder paths are selected. setFolders replaces the rows and starts every new folder selected.
 * Tapping a row flips its path in selectedPaths and calls the listener. selectAll, setCheckedPaths
 * and removePaths change the selection in bulk and redraw all rows. Holders read the adapter's
 * selectedPaths and drawables directly, so the selection is shared state that every bind checks by
 * path.
 */
package musicplayer.s9music.mp3player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.compat.views;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.afollestad.appthemeengine.Config;

import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.folder.MediaFolder;
import musicplayer.s9music.mp3player.utils.AppContextHolder;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

public class ScanFoldersAdapter extends RecyclerView.Adapter<ScanFoldersAdapter.FolderSelectionViewHolder> {
    private final List<MediaFolder> folders = new ArrayList<>();
    /**
     * Selection is kept by path, not by position, so each bind checks it with contains and row
     * order does not matter.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private Drawable checkedDrawable,uncheckedDrawable;
    private FolderSelectionListener listener;

    /**
     * Read once from the theme in the constructor and applied to each holder when it is created.
     */
    private final int titleColor, subtitleColor;

    public interface FolderSelectionListener {
        void onSelectionChanged();
    }

    public ScanFoldersAdapter(Drawable checkedDrawable, Drawable uncheckedDrawable, FolderSelectionListener listener) {
        this.listener = listener;
        this.checkedDrawable=checkedDrawable;
        this.uncheckedDrawable=uncheckedDrawable;

        final  Context context = AppContextHolder.getInstance().getContext();
        final String themeKey = ThemeHelper.getThemeKey(context);

        titleColor = Config.textColorPrimary(context,themeKey);
        subtitleColor = Config.textColorSecondary(context,themeKey);
    }

    @Override
    public FolderSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_selection, null);
        return new FolderSelectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderSelectionViewHolder holder, final int position) {
        holder.bind(folders.get(position));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so later toggles and bulk changes show up in it.
     */
    public ArrayList<String> getSelectedFolders() {
        return selectedPaths;
    }

    /**
     * A copy of the selected paths.
     */
    public List<String> getCheckedPaths() {
        return new ArrayList<>(selectedPaths);
    }

    /**
     * Selects the listed folders whose path is given, and no other, so the selected count never
     * exceeds the row count.
     */
    public void setCheckedPaths(List<String> paths) {
        // Clearing first drops paths that are no longer requested; for folders /a, /b, /c and
        // paths [/b, /x], the selection becomes [/b].
        selectedPaths.clear();
        for (MediaFolder folder : this.folders) {
            if (paths.contains(folder.path)) {
                selectedPaths.add(folder.path);
            }
        }
        notifyItemRangeChanged(0, folders.size());
    }

    /**
     * Example: folders /a, /b, /c with /b selected give [/a, /c], in row order.
     */
    public List<String> getUnselectedPaths() {
        final List<String> results = new ArrayList<>();
        for (MediaFolder folder:this.folders) {
            if(!selectedPaths.contains(folder.path)){
                results.add(folder.path);
            }
        }
        return results;
    }

    public void selectAll(boolean select) {
        views.ee();
        // Both branches start from an empty selection: true then adds every row's path, and false
        // leaves nothing selected.
        selectedPaths.clear();
        if(select){
            for (MediaFolder folder:this.folders) {
                selectedPaths.add(folder.path);
            }

        }
        notifyItemRangeChanged(0, folders.size());
    }

    public void setFolders(List<MediaFolder> newFolders) {
        // The selection is cleared together with the rows, so paths of old folders do not linger.
        if (!folders.isEmpty()) {
            folders.clear();
            selectedPaths.clear();
        }
        folders.addAll(newFolders);
        // mapIndexed hands getFolderPath the index and the folder, and the index is ignored. Every
        // new path is therefore added and the new list starts fully selected; for example, /a and
        // /b give the selection [/a, /b].
        selectedPaths.addAll(Stream.of(newFolders).mapIndexed(ScanFoldersAdapter::getFolderPath).toList());
        notifyDataSetChanged();
    }

    /**
     * Takes an index as well as the folder so it fits the indexed mapper in setFolders.
     */
    static final String getFolderPath(int i,MediaFolder folder){
        return folder.path;
    }

    /**
     * Only the selection shrinks and the rows stay; every occurrence of each given path is
     * removed.
     */
    public void removePaths(List<String> paths) {
        selectedPaths.removeAll(paths);
        notifyItemRangeChanged(0, folders.size());
    }

    /**
     * Non-static, so it can read the adapter's selectedPaths, drawables, listener and colors.
     */
    class FolderSelectionViewHolder extends RecyclerView.ViewHolder {
        public FolderSelectionViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields, so it must run before the colors are set on them.
            ButterKnife.bind(this, itemView);

            folderNameTextView.setTextColor(titleColor);
            folderPathTextView.setTextColor(subtitleColor);
        }

        @BindView(R.id.iv_selection)
        ImageView checkImageView;

        @BindView(R.id.folder_name)
        TextView folderNameTextView;

        @BindView(R.id.folder_path)
        TextView folderPathTextView;

        @BindView(R.id.songs_count)
        TextView songsCount;

        public void bind(MediaFolder folder) {
            folderNameTextView.setText(folder.name);
            folderPathTextView.setText(folder.path);
            // Concatenation passes text, so setText never takes the count as a resource id.
            songsCount.setText(folder.songCount + "");
            updateCheckState(folder);
        }

        /**
         * Sets the icon and a click listener that match the current state. A click flips the path
         * in selectedPaths, re-runs this method to swap the icon and listener, then notifies the
         * listener if one is set. Only this row is redrawn, and no adapter notify call is made.
         */
        private void updateCheckState(MediaFolder folder) {
            if (selectedPaths.contains(folder.path)) {
                checkImageView.setImageDrawable(checkedDrawable);
                itemView.setOnClickListener((view)->{
                    selectedPaths.remove(folder.path);
                    updateCheckState(folder);
                    if(listener!=null)listener.onSelectionChanged();
                });
            } else {
                checkImageView.setImageDrawable(uncheckedDrawable);
                itemView.setOnClickListener((view)->{
                    selectedPaths.add(folder.path);
                    updateCheckState(folder);
                    if(listener!=null)listener.onSelectionChanged();
                });
            }
        }
    }

}
