/*
 * Builds the small widget's RemoteViews from a player-state bundle on the IntentService worker
 * thread. The views are pushed twice: first with click handlers, text and control icons, then
 * again after the cover bitmap has been loaded and processed, so the image work does not hold back
 * the controls. Handlers start MusicService actions or open MainActivity, each tagged with a
 * Sender extra of SmallWidget. Every exit, including null input and caught exceptions, ends with
 * IntentServiceHelper.finishWork, matching the start made in SmallWidget.renderWidget.
 */
package zalmenix.s9player.edge.widgets.desktop;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.b.a.g_2;
import com.google.a.a.a.a.a.a_2;
import com.zjsoft.funnyad.effects.b_2;

import zalmenix.s9player.edge.MusicService;
import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.activities.MainActivity;
import zalmenix.s9player.edge.utils.IntentServiceHelper;
import zalmenix.s9player.edge.utils.RemoteViewsHelper;
import zalmenix.s9player.edge.utils.BitmapUtils;
import zalmenix.s9player.edge.utils.AppUtils;

public class SmallWidgetIntentService extends IntentService {

    /**
     * The system instantiates the service through this no-argument constructor; the name labels
     * the worker thread.
     */
    public SmallWidgetIntentService() {
        this("SmallWidgetIntentService");
    }

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SmallWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Early exits still call finishWork, so each start from the widget is matched by a finish.
        if(intent == null){
            IntentServiceHelper.getInstance().finishWork(this);
            return;
        }
        if(intent.getExtras() == null){
            IntentServiceHelper.getInstance().finishWork(this);
            return;
        }
        Bundle extras = intent.getExtras();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        try{
            RemoteViews layout = new RemoteViews(getPackageName(), R.layout.widget_small);

            Intent prevIntent = new Intent(this, MusicService.class).setAction("zalmenix.s9player.edge.previous.force");
            prevIntent.putExtra("Sender", "SmallWidget");
            // Request codes 1, 2 and 3 keep the next, previous and play/pause PendingIntents
            // apart. With flags 0, an already existing matching PendingIntent is returned
            // unchanged, extras included.
            PendingIntent prevPending = PendingIntent.getService(this, 2, prevIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_prev, prevPending);

            // Pending intent starting the next song
            Intent nextIntent = new Intent(this, MusicService.class).setAction("fmusicmp3.s9player.edge.next");
            nextIntent.putExtra("Sender", "SmallWidget");
            PendingIntent nextPending = PendingIntent.getService(this, 1, nextIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_next, nextPending);

            // Pending intent toggling playback
            Intent playPauseIntent = new Intent(this, MusicService.class).setAction("zalmenix.s9player.edge.togglepause");
            playPauseIntent.putExtra("Sender", "SmallWidget");
            PendingIntent playPausePending = PendingIntent.getService(this, 3, playPauseIntent, 0);
            layout.setOnClickPendingIntent(R.id.image_playpause, playPausePending);

            // Pending intent starting the main activity
            Intent coverIntent = new Intent(this, MainActivity.class);
            coverIntent.putExtra("Sender", "SmallWidget");
            coverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent albumPending = PendingIntent.getActivity(this, 4, coverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            layout.setOnClickPendingIntent(R.id.imageView_cover, albumPending);

            // Set Song
            String song = extras.getString("track");
            if (song != null) {
                layout.setTextViewText(R.id.textView_title, song);
            }

            // Set Artist
            String artistName = extras.getString("artist");
            if (artistName != null) {
                layout.setTextViewText(R.id.textView_subtitle, artistName);
            }

            // getBoolean returns false for a missing key, so such a bundle shows the play icon.
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_playpause, extras.getBoolean("playing") ? R.drawable.icon_pause_vector : R.drawable.icon_play_vector);
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_prev, R.drawable.icon_pre_vector);
            RemoteViewsHelper.setImageVector(this, layout, R.id.image_next, R.drawable.icon_next_vector);

            layout.setViewVisibility(R.id.image_prev, View.VISIBLE);
            layout.setViewVisibility(R.id.image_next, View.VISIBLE);
            layout.setViewVisibility(R.id.image_playpause, View.VISIBLE);

            ComponentName thisWidget = new ComponentName(this, SmallWidget.class);
            // First push: controls and text appear before the cover work below, which may block
            // while loading.
            appWidgetManager.updateAppWidget(thisWidget, layout);

            //Set Album image
            Bitmap albumArt = null;
            // getLong returns 0 for a missing key, so only an explicit -1 skips loading; a bundle
            // without albumid still attempts it.
            long albumId = extras.getLong("albumid");
            if (albumId != -1) {
                try {
                    // The g_2 call chain is given 140 and 100, each passed through b_2.a. Any
                    // exception is handed to a_2.a and leaves albumArt null, so the default
                    // background is used.
                    albumArt = g_2.b(this).a(AppUtils.getAlbumArtUri(albumId)).j().c(
                            b_2.a(this, 140.0F), b_2.a(this, 100.0F)).get();
                } catch (Exception e) {
                    a_2.a(e);
                }
                if (BitmapUtils.isUsable(albumArt)) {
                    // The art is scaled to the same 140 by 100 figures, blurred with argument 10,
                    // then given corners of b_2.a(4) on black. Each intermediate bitmap is
                    // recycled only after the next step has produced its result.
                    Bitmap scaledAlbumArt = BitmapUtils.scale(albumArt, b_2.a(this, 140.0F), b_2.a(this, 100.0F));
                    Bitmap blurBitmap = BitmapUtils.blur(scaledAlbumArt, 10);
                    BitmapUtils.recycle(scaledAlbumArt);
                    Bitmap roundedBitmap = BitmapUtils.roundCorners(blurBitmap, b_2.a(this, 140.0F),
                            b_2.a(this, 100.0F), b_2.a(this, 4.0F), getResources().getColor(android.R.color.black));
                    BitmapUtils.recycle(blurBitmap);
                    albumArt = roundedBitmap;
                }
            }
            // Also reached when albumId is -1 or loading failed; both cases fall back to
            // widget_small_bg.
            if (BitmapUtils.isUsable(albumArt)) {
                layout.setImageViewBitmap(R.id.imageView_cover, albumArt);
            } else {
                layout.setImageViewResource(R.id.imageView_cover, R.drawable.widget_small_bg);
            }
            // Second push reapplies the complete layout, now including the cover.
            appWidgetManager.updateAppWidget(thisWidget, layout);
        }catch (Exception e){
            a_2.a(e);
        }

        IntentServiceHelper.getInstance().finishWork(this);
    }

}
