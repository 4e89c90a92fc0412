/*
 * Shows scanned folders as rows with name, path, song count and a check icon, and keeps the
 * selected folder paths in selectedPaths. setFolders replaces the rows and adds their paths to the
 * selection. Row taps flip one path and call the listener, while selectAll and removePaths change
 * the selection in bulk before redrawing all rows. Holders check selectedPaths by path on every
 * bind, so the list is state shared by the adapter and its holders.
 */
package zalmenix.s9player.edge.adapters;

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

import com.a.a.a.d;
import com.afollestad.appthemeengine.e;

import java.util.ArrayList;
import java.util.List;

import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.models.folders.ScannedFolder;
import zalmenix.s9player.edge.utils.AppContextHolder;
import zalmenix.s9player.edge.utils.ThemeUtils;

public class ScanFolderAdapter extends RecyclerView.Adapter<ScanFolderAdapter.FolderSelectionViewHolder> {
    private final List<ScannedFolder> folders = new ArrayList<>();
    /**
     * Holds paths, not positions; getUnselectedPaths gives its complement over the current rows.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private Drawable checkedDrawable,uncheckedDrawable;
    private FolderSelectionListener listener;

    /**
     * Fixed at construction from the app context's theme key and applied to each new holder.
     */
    private final int titleColor, subtitleColor;

    public interface FolderSelectionListener {
        void onSelectionChanged();
    }

    public ScanFolderAdapter(Drawable checkedDrawable,Drawable uncheckedDrawable,FolderSelectionListener listener) {
        this.listener = listener;
        this.checkedDrawable=checkedDrawable;
        this.uncheckedDrawable=uncheckedDrawable;

        final  Context context = AppContextHolder.getInstance().getContext();
        final String themeKey = ThemeUtils.getThemeKey(context);

        titleColor = e.i(context,themeKey);
        subtitleColor = e.k(context,themeKey);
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
     * Returns the adapter's own list, not a copy, so callers see later changes.
     */
    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Example: rows /a, /b, /c with /b selected return [/a, /c].
     */
    public List<String> getUnselectedPaths() {
        final List<String> results = new ArrayList<>();
        for (ScannedFolder folder:this.folders) {
            if(!selectedPaths.contains(folder.path)){
                results.add(folder.path);
            }
        }
        return results;
    }

    public void selectAll(boolean select) {
        views.ee();
        // Starting from empty means false leaves nothing selected, and true adds each row's path.
        selectedPaths.clear();
        if(select){
            for (ScannedFolder folder:this.folders) {
                selectedPaths.add(folder.path);
            }

        }
        notifyItemRangeChanged(0, folders.size());
    }

    public void setFolders(List<ScannedFolder> newFolders) {
        // The selection is cleared with the rows, so old folders' paths do not carry over.
        if (!folders.isEmpty()) {
            folders.clear();
            selectedPaths.clear();
        }
        folders.addAll(newFolders);
        // The chain over newFolders applies getFolderPath and its result is appended to
        // selectedPaths before the redraw, so the new rows start selected.
        selectedPaths.addAll(com.a.a.e.a(newFolders).a((d<ScannedFolder, String>) ScanFolderAdapter::getFolderPath).b());
        notifyDataSetChanged();
    }

    /**
     * Takes an index as well as the folder to fit the chain in setFolders; the index is unused.
     */
    static final  String getFolderPath(int i,ScannedFolder folder){
        return folder.path;
    }

    /**
     * Rows stay; only the given paths leave the selection, after which every row is redrawn.
     */
    public void removePaths(List<String> paths) {
        selectedPaths.removeAll(paths);
        notifyItemRangeChanged(0, folders.size());
    }

    /**
     * Non-static, so it reads the adapter's selection, drawables, listener and colors.
     */
    class FolderSelectionViewHolder extends RecyclerView.ViewHolder {
        public FolderSelectionViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields, so it must come before the color calls.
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

        public void bind(ScannedFolder folder) {
            folderNameTextView.setText(folder.name);
            folderPathTextView.setText(folder.path);
            // Concatenation passes text, so setText never takes the count as a resource id.
            songsCount.setText(folder.songCount + "");
            updateCheckState(folder);
        }

        /**
         * Sets the icon and click listener to match the current state. A click flips the path,
         * re-runs this method to swap both, then calls the listener if one is set. Only this row
         * is redrawn.
         */
        private void updateCheckState(ScannedFolder folder) {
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
