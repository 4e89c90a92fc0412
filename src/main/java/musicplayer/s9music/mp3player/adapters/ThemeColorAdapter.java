/*
 * Draws one cell per entry of colors, taking the label from colorNames at the same index, so
 * colorNames must be at least as long as colors. selectedIndex is the only state a tap changes. A
 * tap goes from ColorHolder's click listener into select, which first writes the colour to the
 * preferences, then redraws the old and the new cell, and last calls the listener.
 */
package musicplayer.s9music.mp3player.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

/**
 * The theme colour cells, the chosen one ticked. A tap on another cell stores its colour as the
 * theme's primary colour in the theme-engine config, then tells the listener. The picture themes
 * (the values 1 to 3) show their background picture.
 */
public class ThemeColorAdapter extends RecyclerView.Adapter<ThemeColorAdapter.ColorHolder> {

    /** The theme engine's config file and the name its primary colour is kept under. */
    private static final String THEME_CONFIG = "ate_config";
    private static final String PRIMARY_COLOR = ".primary_color";

    public interface ThemeColorListener {
        void onThemeSelected(int newIndex);
    }

    private final Context context;
    private final int[] colors;
    private final int[] colorNames;
    private final ThemeColorListener listener;
    /**
     * Position of the ticked cell. It starts as the caller's value and afterwards changes only in
     * select.
     */
    private int selectedIndex;

    public ThemeColorAdapter(Context context, int[] colors, int[] colorNames, ThemeColorListener listener,
                             int selectedIndex) {
        this.context = context;
        this.colors = colors;
        this.colorNames = colorNames;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        int color = colors[position];
        // A non-zero resource id picks the picture background. Zero falls back to a plain swatch
        // of the colour value itself.
        int background = ThemeColorModel.getBackgroundRes(color);
        if (background != 0) {
            holder.color.setImageResource(background);
        } else {
            holder.color.setImageDrawable(new ColorDrawable(color));
        }
        holder.name.setText(colorNames[position]);
        // INVISIBLE rather than GONE keeps the tick's space in the layout, so a cell doesn't
        // change size when it is ticked or unticked.
        holder.selected.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }

    private void select(int position) {
        // NO_POSITION comes from a holder whose adapter position isn't known at the moment of the
        // tap. A tap on the cell that is already ticked writes nothing and doesn't call the
        // listener.
        if (position == RecyclerView.NO_POSITION || position == selectedIndex) {
            return;
        }
        // The key is ThemeHelper's current theme key followed by PRIMARY_COLOR, so the colour is
        // stored under that theme key. apply updates the in-memory preferences at once, so the
        // listener can already read the new colour.
        context.getSharedPreferences(THEME_CONFIG, Context.MODE_PRIVATE).edit()
                .putInt(ThemeHelper.getThemeKey(context) + PRIMARY_COLOR, colors[position])
                .apply();
        // The old index is kept before it is overwritten so that both cells get rebound. For
        // example, with 2 ticked, a tap on 5 redraws cell 2 without its tick and cell 5 with it.
        int previous = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
        listener.onThemeSelected(position);
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        final ImageView color;
        final TextView selected;
        final TextView name;

        ColorHolder(View view) {
            super(view);
            color = view.findViewById(R.id.iv_color);
            selected = view.findViewById(R.id.tv_selected);
            name = view.findViewById(R.id.tv_color_name);
            // The position is read when the click happens, not when the cell is bound, so it still
            // matches after items move.
            view.setOnClickListener(v -> select(getAdapterPosition()));
        }
    }
}
