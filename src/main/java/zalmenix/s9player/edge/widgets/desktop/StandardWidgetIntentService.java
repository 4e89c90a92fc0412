/*
 * Builds the standard widget's RemoteViews from a player-state bundle on the IntentService worker
 * thread, using the same two-push pattern as the small widget: handlers, text and icons first,
 * then the processed cover image. Beyond the play controls it adds a favourite toggle, sent as a
 * broadcast to ToggleFavouriteReceiver with a copy of the state bundle, and a play-queue button
 * built from Navigator. FavouriteChecker picks the favourite icon from the bundle's id. Every exit
 * ends with IntentServiceHelper.finishWork, matching the start in StandardWidget.renderWidget.
 */
package zalmenix.s9player.edge.widgets.desktop;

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

import com.b.a.g_2;
import com.google.a.a.a.a.a.a_2;
import com.zjsoft.funnyad.effects.b_2;

import zalmenix.s9player.edge.MusicService;
import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.activities.MainActivity;
import zalmenix.s9player.edge.data.FavouriteChecker;
import zalmenix.s9player.edge.receiver.ToggleFavouriteReceiver;
import zalmenix.s9player.edge.utils.Navigator;
import zalmenix.s9player.edge.utils.IntentServiceHelper;
import zalmenix.s9player.edge.utils.RemoteViewsHelper;
import zalmenix.s9player.edge.utils.BitmapUtils;
import zalmenix.s9player.edge.utils.AppUtils;

public class StandardWidgetIntentService extends IntentService {

    public StandardWidgetIntentService() {
        this("StandardWidgetIntentService");
    }

    /**
     * The name passed up labels the worker thread.
     */
    public StandardWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Early exits still call finishWork, so each start is matched.
        if(intent == null){
            IntentServiceHelper.getInstance().finishWork(this);
            return;
        }
        if (intent.getExtras() == null) {
            IntentServiceHelper.getInstance().finishWork(this);
            return;
        }
        Bundle extras = intent.getExtras();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Update the widget appearances
        try{
            RemoteViews layout = new RemoteViews(getPackageName(), R.layout.widget_standard);

            // Pending intent starting the main activity
            Intent coverIntent = new Intent(this, MainActivity.class);
            coverIntent.putExtra("Sender", "StandardWidget");
            coverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent albumPending = PendingIntent.getActivity(this, 4, coverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            layout.setOnClickPendingIntent(R.id.imageView_cover, albumPending);

            //favourite pending intent
            Intent favouriteIntent = new Intent(this, ToggleFavouriteReceiver.class);
            favouriteIntent.setAction("zalmenix.s9player.edge.action.toggle_favourite");
            // The receiver gets a copy of the full state bundle, so it can read the shown track's
            // fields. Request code 5 with FLAG_UPDATE_CURRENT replaces those extras on every
            // render, so the toggle follows the current track.
            favouriteIntent.putExtras((Bundle) extras.clone());
            layout.setOnClickPendingIntent(R.id.image_favourite, PendingIntent.getBroadcast(this,
                    5, favouriteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Pending intent starting the next song
            Intent nextIntent = new Intent(this, MusicService.class).setAction("fmusicmp3.s9player.edge.next");
            nextIntent.putExtra("Sender", "StandardWidget");
            // These three intents match SmallWidget's in target, action and request code, and
            // differ only in the Sender extra, which PendingIntent matching ignores. With flags 0
            // an existing one is returned unchanged, so MusicService sees the Sender of whichever
            // widget built it first.
            PendingIntent nextPending = PendingIntent.getService(this, 1, nextIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_next, nextPending);

            // Pending intent staring the previous song
            Intent prevIntent = new Intent(this, MusicService.class).setAction("zalmenix.s9player.edge.previous.force");
            prevIntent.putExtra("Sender", "StandardWidget");
            PendingIntent prevPending = PendingIntent.getService(this, 2, prevIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_prev, prevPending);

            // Pending intent toggling playback
            Intent playPauseIntent = new Intent(this, MusicService.class).setAction("zalmenix.s9player.edge.togglepause");
            playPauseIntent.putExtra("Sender", "StandardWidget");
            PendingIntent playPausePending = PendingIntent.getService(this, 3, playPauseIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_playpause, playPausePending);

            //Queue intent
            Intent queueIntent = Navigator.getPlayQueueIntent(this);
            queueIntent.putExtra("Sender", "StandardWidget");
            // Request code 6 keeps the queue PendingIntent separate from the cover one, which also
            // opens an activity.
            layout.setOnClickPendingIntent(R.id.image_playqueue, PendingIntent.getActivity(this,
                    6, queueIntent, 0));

            // Set Song
            String song = extras.getString("track");
            if (song != null) {
                layout.setTextViewText(R.id.textView_title, song);
            }

            // Set Artist & Album
            String artistName = extras.getString("artist");
            // The subtitle is set only when artist is present: artist A with album B gives "A -
            // B", and an empty or missing album gives just "A". With no artist the layout default
            // stays, even if an album is given.
            if (artistName != null) {
                String albumName = extras.getString("album");
                layout.setTextViewText(R.id.textView_subtitle, TextUtils.isEmpty(albumName) ?
                                artistName : artistName + " - " + albumName
                );
            }

            // Uses the large play/pause drawables; a missing playing key reads as false and shows
            // play.
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_playpause, extras.getBoolean("playing") ? R.drawable.icon_pause_big_vector : R.drawable.icon_play_big_vector);
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_prev, R.drawable.icon_pre_vector);
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_next, R.drawable.icon_next_vector);
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_playqueue, R.drawable.icon_play_queue_vector);
            // A missing id reads as 0 and is still passed to FavouriteChecker; the result picks
            // the added or the plain favourite icon.
            if (FavouriteChecker.isFavourite(this, extras.getLong("id"))) {
                RemoteViewsHelper.setImageVector(this, layout, R.id.image_favourite, R.drawable.icon_favourite_added_vector);
            } else {
                RemoteViewsHelper.setImageVector(this, layout, R.id.image_favourite, R.drawable.icon_favourite_vector);
            }

            layout.setViewVisibility(R.id.image_prev, View.VISIBLE);
            layout.setViewVisibility(R.id.image_next, View.VISIBLE);
            layout.setViewVisibility(R.id.image_playpause, View.VISIBLE);
            layout.setViewVisibility(R.id.image_favourite, View.VISIBLE);
            layout.setViewVisibility(R.id.image_playqueue, View.VISIBLE);

            ComponentName thisWidget = new ComponentName(this, StandardWidget.class);
            // First push, made before cover loading, so controls and text appear early.
            appWidgetManager.updateAppWidget(thisWidget, layout);

            //Set Album image
            Bitmap albumArt = null;
            // Only an explicit -1 skips loading; a missing key reads as 0 and loading is still
            // tried.
            long albumId = extras.getLong("albumid");
            if (albumId != -1) {
                try {
                    // The g_2 call chain gets 300 and 132 through b_2.a. An exception is handed to
                    // a_2.a and leaves albumArt null.
                    albumArt = g_2.b(this).a(AppUtils.getAlbumArtUri(albumId))
                            .j().c(b_2.a(this, 300.0F), b_2.a(this, 132.0F)).get();
                } catch (Exception e) {
                    a_2.a(e);
                }
                if (BitmapUtils.isUsable(albumArt)) {
                    // The art is scaled, blurred with argument 10, then given rounded corners of
                    // b_2.a(4) on R.color.red. Each intermediate is recycled once the next step
                    // has returned, and the same 300 by 132 figures are used throughout.
                    Bitmap scaledAlbumArt = BitmapUtils.scale(albumArt,
                            b_2.a(this, 300.0F), b_2.a(this, 132.0F));
                    Bitmap blurBitmap = BitmapUtils.blur(scaledAlbumArt, 10);
                    BitmapUtils.recycle(scaledAlbumArt);
                    Bitmap roundedBitmap = BitmapUtils.roundCorners(blurBitmap,
                            b_2.a(this, 300.0F), b_2.a(this, 132.0F),
                            b_2.a(this, 4.0F), getResources().getColor(R.color.red));
                    BitmapUtils.recycle(blurBitmap);
                    albumArt = roundedBitmap;
                }
            }

            // Failed or skipped loading falls back to widget_big_bg.
            if (BitmapUtils.isUsable(albumArt)) {
                layout.setImageViewBitmap(R.id.imageView_cover, albumArt);
            } else {
                layout.setImageViewResource(R.id.imageView_cover, R.drawable.widget_big_bg);
            }
            // Second push reapplies the full layout, now including the cover.
            appWidgetManager.updateAppWidget(thisWidget, layout);
        }catch (Exception e){
            a_2.a(e);
        }

        // Reached after any caught exception too, so the start from StandardWidget is matched on
        // every path.
        IntentServiceHelper.getInstance().finishWork(this);
    }

}
