/*
 * Static widget with a single behaviour: tapping its cover image opens MainActivity. It shows no
 * playback state and keeps none.
 */
package zalmenix.s9player.edge.widgets.desktop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.activities.MainActivity;

public class IconWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Tapping the icon opens the main activity
        RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.widget_icon);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top instead of stacking
        // a new one; FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
        layout.setOnClickPendingIntent(R.id.imageView_cover, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_UPDATE_CURRENT));

        // Push update for this widget to the home screen
        ComponentName thisWidget = new ComponentName(context, IconWidget.class);
        // Updating by ComponentName applies the layout to every placed instance, so appWidgetIds
        // is not consulted.
        appWidgetManager.updateAppWidget(thisWidget, layout);
    }
}
