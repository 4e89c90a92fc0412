/*
 * Lists one artist's albums as cards showing title, a song-count label and art, and opens the
 * album with a shared-element transition when a card is tapped. The constructor resolves the
 * placeholder and text colors once from the theme key, and holders apply the colors when they are
 * created. onBindViewHolder fills each card from albums by position, and a null albums list counts
 * as empty.
 */
package zalmenix.s9player.edge.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.b.a.g_2;

import java.util.List;

import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.models.Album;
import zalmenix.s9player.edge.utils.AppUtils;
import zalmenix.s9player.edge.utils.Navigator;
import zalmenix.s9player.edge.utils.ThemeUtils;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistAlbumViewHolder> {

    private List<Album> albums;
    private Activity activity;

    private int titleColor, detailsColor;

    private String themeKey;
    /**
     * Placeholder chosen in the constructor by theme key and passed to the art request for every
     * row.
     */
    Drawable defaultArt;

    public ArtistAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;
        themeKey = ThemeUtils.getThemeKey(activity);
        defaultArt = ContextCompat.getDrawable(this.activity, AppUtils.getPlaceholderRes(this.activity,themeKey, false));

        titleColor = e.i(this.activity,themeKey);
        detailsColor = e.k(this.activity,themeKey);
    }

    @Override
    public ArtistAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_album, null);
        return new ArtistAlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArtistAlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        holder.titleTextView.setText(album.title);
        // Picks the singular or plural form of R.plurals.Nsongs from songCount, e.g. 1 versus 12.
        String details = AppUtils.makeQuantityLabel(activity, R.plurals.Nsongs, album.songCount);
        holder.detailsTextView.setText(details);

        // Uses the application context rather than the activity, and passes defaultArt twice
        // before targeting holder.albumArtView.
        g_2.b(activity.getApplicationContext())
                .a(AppUtils.getAlbumArtUri(album.id))
                .a(defaultArt)
                .b(defaultArt)
                .d()
                .a(holder.albumArtView);

        if(AppUtils.isLollipop()){
            // This position-based name must match the one built in onClick for the transition to
            // pair the views.
            holder.albumArtView.setTransitionName("transition_album_art"+position);
        }
    }

    @Override
    public int getItemCount() {
        return albums!=null?albums.size():0;
    }

    public class ArtistAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        protected CardView rootView;
        protected TextView titleTextView;
        protected TextView detailsTextView;
        protected ImageView albumArtView;

        public ArtistAlbumViewHolder(View view) {
            super(view);
            rootView = (CardView) view.findViewById(R.id.root_view);
            titleTextView = (TextView) view.findViewById(R.id.album_title);
            detailsTextView = (TextView) view.findViewById(R.id.album_details);
            albumArtView = (ImageView) view.findViewById(R.id.album_art);

            titleTextView.setTextColor(titleColor);
            detailsTextView.setTextColor(detailsColor);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Skips taps on holders that have no adapter position; the position is then read again
            // for the list lookup and the transition name.
            if(getAdapterPosition() != RecyclerView.NO_POSITION) {
                Navigator.navigateToAlbum(activity,albums.get(getAdapterPosition()).id,new Pair(albumArtView,"transition_album_art"+getAdapterPosition()));
            }
        }
    }
}
