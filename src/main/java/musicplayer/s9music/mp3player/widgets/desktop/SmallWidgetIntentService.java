/*
 * Worker service that draws the small widget from a bundle of track extras sent by SmallWidget. It
 * rebuilds the RemoteViews from scratch: previous, next and play/pause are wired to MusicService
 * actions and the cover to MainActivity, then title, artist and play state are set. The views are
 * pushed once right away; a blocking album-art load then feeds a scale, blur and rounded-corner
 * pipeline, and the views are pushed a second time with that cover or a default background. The
 * early returns and the normal end both call ServiceHelper.finish.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.zjsoft.funnyad.effects.DisplayUtils;

import musicplayer.s9music.mp3player.MusicService;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.utils.ServiceHelper;
import musicplayer.s9music.mp3player.utils.RemoteViewsHelper;
import musicplayer.s9music.mp3player.utils.BitmapUtils;
import musicplayer.s9music.mp3player.utils.AppUtils;

public class SmallWidgetIntentService extends IntentService {
    /**
     * The system instantiates services through a public no-argument constructor, so this one must
     * stay even though nothing in the app calls it directly.
     */
    @SuppressWarnings("unused")
    public SmallWidgetIntentService() {
        this("SmallWidgetIntentService");
    }

    public SmallWidgetIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A redelivered or empty start can arrive with no intent or no extras; in either case
        // nothing is drawn and the service is still finished.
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
            // updateAppWidget replaces the whole view set, so every click target, text and icon is
            // set again on each render, not just the ones that changed.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_small);
            // Register an onClickListener
            Intent previousIntent = new Intent(this, MusicService.class).setAction("musicplayer.s9music.mp3player.previous.force");
            previousIntent.putExtra("Sender","SmallWidget");
            // Request codes 1, 2 and 3 go with distinct actions, so each button gets its own
            // PendingIntent; with flags 0 an existing match is reused as is.
            PendingIntent previousPendingIntent = PendingIntent.getService(this, 2, previousIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_prev, previousPendingIntent);

            Intent nextIntent = new Intent(this, MusicService.class).setAction("fmusicplayer.s9music.mp3player.next");
            nextIntent.putExtra("Sender","SmallWidget");
            PendingIntent nextPendingIntent = PendingIntent.getService(this, 1, nextIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_next, nextPendingIntent);

            Intent pauseIntent = new Intent(this, MusicService.class).setAction("musicplayer.s9music.mp3player.togglepause");
            pauseIntent.putExtra("Sender","SmallWidget");
            PendingIntent pausePendingIntent = PendingIntent.getService(this, 3, pauseIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.image_playpause, pausePendingIntent);

            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("Sender", "SmallWidget");
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    4, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.imageView_cover, pendingIntent);


            // A missing key returns null and skips the matching setTextViewText call instead of
            // writing null text.
            String track = extras.getString("track");
            String subtitle = extras.getString("artist");
            if (null != track) {
                remoteViews.setTextViewText(R.id.textView_title, track);
            }
            if (null != subtitle) {
                remoteViews.setTextViewText(R.id.textView_subtitle, subtitle);
            }
            // An absent "playing" key reads as false; for example playing=true shows
            // icon_pause_vector and false shows icon_play_vector.
            RemoteViewsHelper.setIconResource(this, remoteViews, R.id.image_playpause, extras.getBoolean("playing") ? R.drawable.icon_pause_vector : R.drawable.icon_play_vector);

            RemoteViewsHelper.setIconResource(this,remoteViews, R.id.image_prev, R.drawable.icon_pre_vector);
            RemoteViewsHelper.setIconResource(this,remoteViews, R.id.image_next, R.drawable.icon_next_vector);
            // Visibility is forced on for all three controls, so the layout's initial visibility
            // for them has no effect once this service has run.
            remoteViews.setViewVisibility(R.id.image_prev, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.image_next, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.image_playpause, View.VISIBLE);


            ComponentName thisWidget = new ComponentName(this, SmallWidget.class);
            // This first push shows the text and controls before the slower cover work below; the
            // same RemoteViews object is pushed again later with the cover added.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);

            // Bundle.getLong returns 0 for a missing key, so only an explicit -1 skips the
            // album-art lookup.
            long albumId = extras.getLong("albumid");


            Bitmap cover = null;
            if (albumId != -1L) {
                try {
                    // get() blocks until Glide finishes, which is acceptable on the IntentService
                    // worker thread; a failed load is only printed and leaves cover null.
                    cover = Glide.with(this).load(AppUtils.getAlbumArtUri(albumId)).asBitmap().into(DisplayUtils.dpToPx(this, 140.0F), DisplayUtils.dpToPx(this, 100.0F)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each intermediate bitmap is recycled only after the next one derived from it
                // exists: the scaled bitmap after blurring with radius 10, and the blur after the
                // 140 by 100 dp rounded copy with 4 dp corners is made.
                if (BitmapUtils.isValid(cover)) {
                    Bitmap old = cover;
                    cover = BitmapUtils.scale(old, DisplayUtils.dpToPx(this, 140.0F), DisplayUtils.dpToPx(this, 100.0F));
                    Bitmap blur = BitmapUtils.blur(cover, 10);
                    BitmapUtils.recycle(cover);
                    cover = BitmapUtils.roundCorners(blur, DisplayUtils.dpToPx(this, 140.0F), DisplayUtils.dpToPx(this, 100.0F), DisplayUtils.dpToPx(this, 4.0F), getResources().getColor(android.R.color.black));
                    BitmapUtils.recycle(blur);
                }
            }

            // Any failure above leaves cover null or invalid, and the widget then falls back to
            // widget_small_bg.
            if (BitmapUtils.isValid(cover)) {
                remoteViews.setImageViewBitmap(R.id.imageView_cover, cover);
            } else {
                remoteViews.setImageViewResource(R.id.imageView_cover, R.drawable.widget_small_bg);
            }
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServiceHelper.getInstance().finish(this);
    }
}
