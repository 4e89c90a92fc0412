/*
 * Launcher-icon style widget with a single tap target, its cover image, which opens MainActivity.
 * Each update pushes one RemoteViews to every placed instance through the provider's
 * ComponentName. It is not routed through BaseWidget and receives no playback data.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.MainActivity;

public class IconWidget extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_icon);

        // Register an onClickListener
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageView_cover, pendingIntent);

        ComponentName thisWidget = new ComponentName(context, IconWidget.class);
        // Updating by ComponentName replaces the views of all IconWidget instances at once, so the
        // appWidgetIds argument is not needed.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
}
