/*
 * Worker service that draws the standard widget from the track extras forwarded by StandardWidget.
 * It rebuilds the RemoteViews with six tap targets: the cover opens MainActivity, favourite
 * broadcasts a toggle carrying a copy of the extras, previous, next and play/pause start
 * MusicService actions, and play-queue opens an activity intent built by FullScreenLauncher.
 * Title, an artist-album subtitle, the play-state icon and a favourite icon from FavouriteChecker
 * are set, and the views are pushed. A blocking cover load then feeds a scale, blur and round
 * pipeline, and the views are pushed again. The early returns and the normal end both call
 * ServiceHelper.finish.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.zjsoft.funnyad.effects.DisplayUtils;

import musicplayer.s9music.mp3player.MusicService;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.data.FavouriteChecker;
import musicplayer.s9music.mp3player.receiver.ToggleFavouriteReceiver;
import musicplayer.s9music.mp3player.utils.FullScreenLauncher;
import musicplayer.s9music.mp3player.utils.ServiceHelper;
import musicplayer.s9music.mp3player.utils.RemoteViewsHelper;
import musicplayer.s9music.mp3player.utils.BitmapUtils;
import musicplayer.s9music.mp3player.utils.AppUtils;

public class StandardWidgetIntentService extends IntentService {

    /**
     * Services need a public no-argument constructor for the system to create them from the
     * manifest.
     */
    @SuppressWarnings("unused")
    public StandardWidgetIntentService() {
        this("StandardWidgetIntentService");
    }

    public StandardWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras has no track to show, so the service finishes without touching
        // the widget.
        if (null == intent) {
            ServiceHelper.getInstance().finish(this);
            return;
        }
        final Bundle extras = intent.getExtras();
        if (null == extras) {
            ServiceHelper.getInstance().finish(this);
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        try {
            // A fresh RemoteViews each time means every target and icon must be set here, because
            // updateAppWidget replaces the whole view set.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_standard);
            // Register an onClickListener
            final Intent i = new Intent(this, MainActivity.class);
            i.putExtra("Sender", "StandardWidget");
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    4, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.imageView_cover, pendingIntent);

            Intent favouriteIntent = new Intent(this, ToggleFavouriteReceiver.class);
            favouriteIntent.setAction("musicplayer.s9music.mp3player.action.toggle_favourite");
            // The extras are cloned so the receiver gets its own copy of the current track data;
            // FLAG_UPDATE_CURRENT on code 5 swaps in the current song's extras on each render, so
            // a tap always toggles the song shown.
            favouriteIntent.putExtras((Bundle) extras.clone());
            PendingIntent favouritePendingIntent = PendingIntent.getBroadcast(this, 5, favouriteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.image_favourite, favouritePendingIntent);

            Intent nextIntent = new Intent(this, MusicService.class).setAction("fmusicplayer.s9music.mp3player.next");
            nextIntent.putExtra("Sender", "StandardWidget");
            // Request codes 1, 2 and 3 with distinct actions keep the three playback
            // PendingIntents separate; flags 0 reuse any existing match unchanged.
            PendingIntent nextPendingIntent = PendingIntent.getService(this, 1, nextIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_next, nextPendingIntent);

            Intent previousIntent = new Intent(this, MusicService.class).setAction("musicplayer.s9music.mp3player.previous.force");
            previousIntent.putExtra("Sender", "StandardWidget");
            PendingIntent previousPendingIntent = PendingIntent.getService(this, 2, previousIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_prev, previousPendingIntent);

            Intent pauseIntent = new Intent(this, MusicService.class).setAction("musicplayer.s9music.mp3player.togglepause");
            pauseIntent.putExtra("Sender", "StandardWidget");
            PendingIntent pausePendingIntent = PendingIntent.getService(this, 3, pauseIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_playpause, pausePendingIntent);

            Intent playQueueIntent = FullScreenLauncher.createPlayQueueIntent(this);
            playQueueIntent.putExtra("Sender", "StandardWidget");
            // Code 6 keeps the play-queue PendingIntent apart from the code 4 MainActivity one;
            // the Sender extra is fixed, so reusing an existing match changes nothing.
            PendingIntent playQueuePendingIntent = PendingIntent.getActivity(this, 6, playQueueIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_playqueue, playQueuePendingIntent);

            String track = extras.getString("track");
            String subtitle = extras.getString("artist");
            String album = extras.getString("album");
            if (null != track) {
                remoteViews.setTextViewText(R.id.textView_title, track);
            }
            if (null != subtitle) {
                // The album is appended only when it is non-empty; for example artist "A" and
                // album "B" give "A - B", while an empty or missing album gives just "A". A null
                // artist leaves the subtitle unset even when an album exists.
                if (!TextUtils.isEmpty(album)) {
                    remoteViews.setTextViewText(R.id.textView_subtitle, subtitle + " - " + album);
                } else {
                    remoteViews.setTextViewText(R.id.textView_subtitle, subtitle);
                }

            }
            // The standard widget uses the big play and pause drawables; an absent "playing" key
            // reads as false and shows the play icon.
            RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_playpause, extras.getBoolean("playing") ? R.drawable.icon_pause_big_vector : R.drawable.icon_play_big_vector);

            RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_prev, R.drawable.icon_pre_vector);
            RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_next, R.drawable.icon_next_vector);
            RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_playqueue, R.drawable.icon_play_queue_vector);

            // A missing "id" key reads as 0, and that value is passed to FavouriteChecker as is.
            long songId = extras.getLong("id");
            boolean isFavourite = FavouriteChecker.isFavourite(StandardWidgetIntentService.this, songId);
            if (isFavourite) {
                RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_favourite, R.drawable.icon_favourite_added_vector);
            } else {
                RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_favourite, R.drawable.icon_favourite_vector);
            }

            remoteViews.setViewVisibility(R.id.image_prev, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.image_next, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.image_playpause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.image_favourite, View.VISIBLE);
            // All five controls are forced visible on every render, overriding the layout's
            // initial visibility.
            remoteViews.setViewVisibility(R.id.image_playqueue, View.VISIBLE);


            ComponentName thisWidget = new ComponentName(this, StandardWidget.class);
            // This first push shows text and controls before the slower cover load; the same
            // RemoteViews object is updated again after the cover is set.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);

            // Update covers

            long albumId = extras.getLong("albumid");


            Bitmap cover = null;
            // Only an explicit -1 album id skips the lookup, because getLong returns 0 for a
            // missing key.
            if (albumId != -1L) {
                try {
                    // get() blocks until the load ends, which is allowed on this worker thread; a
                    // failure is printed and leaves cover null.
                    cover = Glide.with(this).load(AppUtils.getAlbumArtUri(albumId)).asBitmap().into(DisplayUtils.dpToPx(this, 300.0F), DisplayUtils.dpToPx(this, 132.0F)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Scaling to 300 by 132 dp, blurring with radius 10, then rounding 4 dp corners;
                // each intermediate is recycled only after the next bitmap built from it exists.
                if (BitmapUtils.isValid(cover)) {
                    Bitmap old = cover;
                    cover = BitmapUtils.scale(old, DisplayUtils.dpToPx(this, 300.0F), DisplayUtils.dpToPx(this, 132.0F));
                    Bitmap blur = BitmapUtils.blur(cover, 10);
                    BitmapUtils.recycle(cover);
                    cover = BitmapUtils.roundCorners(blur, DisplayUtils.dpToPx(this, 300.0F), DisplayUtils.dpToPx(this, 132.0F), DisplayUtils.dpToPx(this, 4.0F), getResources().getColor(R.color.red));
                    BitmapUtils.recycle(blur);
                }
            }

            // When no valid cover was produced, widget_big_bg is shown instead.
            if (BitmapUtils.isValid(cover)) {
                remoteViews.setImageViewBitmap(R.id.imageView_cover, cover);
            } else {
                remoteViews.setImageViewResource(R.id.imageView_cover, R.drawable.widget_big_bg);
            }
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceHelper.getInstance().finish(this);
    }
}
