/*
 * Fills a grid of album cards with title, artist and art, puts ad views into some cells, and gives
 * each card a tap that opens the album and a popup menu of play actions. The albums list is
 * shared: binding reads it by position, the fast scroller gets it through getItems and
 * getSectionText, and holders read it again by adapter position when tapped. Popup actions fetch
 * the album's song ids with querySongIds and pass them to MusicPlayer or AddToPlaylistDialog once
 * the ids arrive.
 */
package zalmenix.s9player.edge.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a.g;
import com.afollestad.appthemeengine.e;
import com.b.a.g_2;
import com.b.a.i.c_2;

import java.util.List;

import zalmenix.s9player.edge.MusicPlayer;
import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.ads.AdManager;
import zalmenix.s9player.edge.data.SongRepository;
import zalmenix.s9player.edge.dialogs.AddToPlaylistDialog;
import zalmenix.s9player.edge.models.Album;
import zalmenix.s9player.edge.models.Song;
import zalmenix.s9player.edge.popup.PopupMenu;
import zalmenix.s9player.edge.tagger.TaggerDialog;
import zalmenix.s9player.edge.tasks.BackgroundRunner;
import zalmenix.s9player.edge.ui.GridHelper;
import zalmenix.s9player.edge.utils.AppUtils;
import zalmenix.s9player.edge.utils.EventTracker;
import zalmenix.s9player.edge.utils.MetadataCache;
import zalmenix.s9player.edge.utils.Navigator;
import zalmenix.s9player.edge.utils.ThemeUtils;
import zalmenix.s9player.edge.widgets.SectionTextProvider;
import zalmenix.s9player.edge.widgets.indexScroller.ScrollableItem;

public class AlbumAdapter extends FastScrollAdapter<AlbumAdapter.AlbumViewHolder> implements SectionTextProvider{

    /**
     * May be null; getItemCount then reports zero, so no row is bound.
     */
    private List<Album> albums;
    private Activity activity;

    /**
     * Applied to each holder's text and popup button when the holder is created, not on every
     * bind.
     */
    private int titleColor, artistColor;
    private int popupMenuColor;

    private String themeKey;
    private Drawable defaultArt;

    /**
     * Read once in the constructor; the ad-cell rule in onBindViewHolder depends on it.
     */
    private final int columnCount;

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;

        themeKey = ThemeUtils.getThemeKey(activity);
        defaultArt = ContextCompat.getDrawable(this.activity, AppUtils.getAlbumPlaceholderRes(this.activity));

        titleColor = e.i(this.activity,themeKey);
        artistColor = e.k(this.activity,themeKey);
        popupMenuColor = e.y(this.activity,themeKey);

        this.columnCount = GridHelper.getColumnCount(activity);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        Album album = albums.get(position);

        holder.titleTextView.setText(album.title);
        holder.artistTextView.setText(album.artist);

        // Takes the album's entry in MetadataCache.artSignatures as a string, or a blank string
        // when the id has none, and passes it with the art request below.
        c_2 artSignatue = new c_2(""+(MetadataCache.artSignatures.containsKey(album.id)?MetadataCache.artSignatures.get(album.id):""));
        // The chain starts from activity, takes the album-art URI, defaultArt and the signature,
        // and ends on holder.albumArtView.
        g_2.a(activity)
                .a(AppUtils.getAlbumArtUri(album.id))
                .b(defaultArt)
                .a(artSignatue)
                .a()
                .d()
                .a(holder.albumArtView);

        // Picks ad cells from the parity of the list size and the position within a row. With four
        // columns, 10 albums put ads at positions 2 and 6, and 9 albums put them at 3 and 7.
        if ((albums.size() % 2 == 0 && position % columnCount == 2) ||
                (albums.size() % 2 == 1 && position % columnCount == 3)) {
            if (AdManager.getInstance().isAdLoaded()) {
                AdManager.getInstance().showAd(activity, holder.adLayout);
            }
        } else {
            // Holders are recycled, so an ad attached for one position would otherwise reappear at
            // a position that should not show one.
            holder.adLayout.removeAllViews();
        }

        if(AppUtils.isLollipop()){
            // The name includes the position and matches the Pair built in onClick, so the
            // shared-element transition finds this view.
            holder.albumArtView.setTransitionName("transition_album_art"+position);
        }
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    /**
     * No notify call is made here; the grid shows the new list only after the caller triggers one.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * Returns the first character of the title, e.g. "Abbey Road" gives "A"; a null or empty list
     * gives an empty string.
     */
    @Override
    public String getSectionText(int position) {
        return albums == null || albums.size() == 0 ? "" : Character.toString(albums.get(position).title.charAt(0));
    }

    @Override
    protected List<? extends ScrollableItem> getItems() {
        // Hands the fast-scroll base class the same list object used for binding.
        return albums;
    }

    /**
     * Asks SongRepository for the songs whose albumId equals the given id, then turns the matched
     * list into an array of their ids with the second lambda.
     */
    private a.b.u<long[]> querySongIds(long albumId){
        return SongRepository.getInstance().querySongs((song)->{
            return song.albumId == albumId;
        }).e(ls->{
            return com.a.a.e.a(ls).a((g< Song>) song -> song.id).a();
        }).d(new long[0]).b(a.b.i.a_2.b());
    }

    /**
     * Finds its views once, applies the adapter colors, tints the popup button and installs both
     * click handlers. Every handler looks up albums by adapter position at click time, not at bind
     * time.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final ImageView popupMenuButton;
        protected TextView titleTextView;
        protected TextView artistTextView;
        protected ImageView albumArtView;
        private LinearLayout adLayout;
        protected View footerView;

        private PopupMenu popupMenu;


        public AlbumViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.album_title);
            artistTextView = (TextView) view.findViewById(R.id.album_artist);
            albumArtView = (ImageView) view.findViewById(R.id.album_art);
            adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
            footerView = view.findViewById(R.id.footer);

            view.setOnClickListener(this);

            titleTextView.setTextColor(titleColor);
            artistTextView.setTextColor(artistColor);

            popupMenuButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            // SRC_ATOP tints the button's drawn pixels while keeping its transparent areas.
            popupMenuButton.setColorFilter(popupMenuColor, PorterDuff.Mode.SRC_ATOP);

            setupPopupMenu();
        }


        @Override
        public void onClick(View view) {
            // A negative position means the holder currently has no adapter position, for example
            // while it is being removed, so the tap is ignored.
            int position = getAdapterPosition();
            if(position >= 0) {
                Navigator.navigateToAlbum(activity,
                        albums.get(position).id,
                        new Pair(albumArtView,"transition_album_art"+position));
            }
        }

        private void setupPopupMenu() {
            popupMenuButton.setOnClickListener((View v) -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Only one popup can be open at a time: popupMenu stays set until onDismiss clears
                // it, so taps while a menu is open do nothing.
                if(popupMenu != null) return;

                int position = getAdapterPosition();
                Album album = albums.get(position);

                EventTracker.trackEvent(activity,"Album更多","点击","");
                popupMenu = new PopupMenu.PopupMenuBuilder(activity, new PopupMenu.PopupMenuListener() {
                    @Override
                    public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                        menuInflater.inflate(R.menu.popup_song, menu);
                        // The shared popup_song menu is reused, with the edit-tag entry forced
                        // visible for albums.
                        MenuItem editTag = menu.findItem(R.id.popup_edit_tag);
                        editTag.setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem menuItem) {
                        handlePopupMenuItem(menuItem);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                }).setTitle(album.title).show();
            });
        }

        /**
         * 点击Popup MenuItem
         * @param menuItem MenuItem
         */
        private void handlePopupMenuItem(MenuItem menuItem) {
            // Checked again because the item may have left the adapter while the menu was open.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            int position = getAdapterPosition();
            Album album = albums.get(position);

            // The tag editor opens directly. The other four actions first load the album's song
            // ids and act in the success callback, passing any error to the second lambda. Unknown
            // item ids do nothing.
            switch (menuItem.getItemId()) {
                case R.id.popup_edit_tag: {
                    EventTracker.trackEvent(activity,"Album更多","Rename","");
                    // activity must be a FragmentActivity for this cast and for the playlist
                    // dialog below.
                    TaggerDialog.newInstance(album).show(((FragmentActivity)activity).getSupportFragmentManager());
                    return;
                }

                case R.id.popup_song_play: {
                    EventTracker.trackEvent(activity,"Album更多","Play","");
                    querySongIds(album.id).a(a.b.a.b.a_2.a()).a((ids)->{
                        // Only play-all is moved onto BackgroundRunner; the other callbacks call
                        // MusicPlayer or show the dialog directly.
                        BackgroundRunner.execute(()->{
                            MusicPlayer.playAll(activity,ids,0,-1, AppUtils.PlaySource.NA,false);
                        });
                    },e1 -> com.google.a.a.a.a.a.a_2.a(e1));
                    break;
                }
                case R.id.popup_song_play_next: {
                    EventTracker.trackEvent(activity,"Album更多","PlayNext","");
                    querySongIds(album.id).a(a.b.a.b.a_2.a()).a((ids)->{
                        Log.e("AlbumAdapter","Play next");
                        MusicPlayer.playNext(activity,ids,-1, AppUtils.PlaySource.NA);
                    },e1 -> com.google.a.a.a.a.a.a_2.a(e1));
                    break;
                }
                case R.id.popup_song_addto_queue: {
                    EventTracker.trackEvent(activity,"Album更多","Add to queue","");
                    querySongIds(album.id).a(a.b.a.b.a_2.a()).a((ids)->{
                        MusicPlayer.addToQueue(activity,ids,-1, AppUtils.PlaySource.NA);
                    },e1 -> com.google.a.a.a.a.a.a_2.a(e1));
                    break;
                }
                case R.id.popup_song_addto_playlist: {
                    EventTracker.trackEvent(activity,"Album更多","Add to playlist","");
                    querySongIds(album.id).a(a.b.a.b.a_2.a()).a((ids)->{
                        AddToPlaylistDialog.newInstance(ids)
                                .show(((FragmentActivity)activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                    },e1 -> com.google.a.a.a.a.a.a_2.a(e1));
                    break;
                }
            }
        }

    }

}
