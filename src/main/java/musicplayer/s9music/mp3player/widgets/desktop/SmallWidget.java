/*
 * Small desktop widget provider that logs analytics events when it is added or removed and routes
 * each render request according to permission state. With storage access, or when runtime
 * permissions do not apply, non-null extras are copied into an intent for
 * SmallWidgetIntentService, which draws the full widget. Without access it pushes a bare layout
 * whose only tap target opens MainActivity.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.permission.PermissionChecker;
import musicplayer.s9music.mp3player.utils.ServiceHelper;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppUtils;

public class SmallWidget extends BaseWidget {
    public SmallWidget() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled fires when the first instance of this provider is placed, so this event counts
        // first placements rather than every added copy.
        Analytics.logEvent(context, "桌面小插件", "添加", "SmallWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // onDeleted runs with the ids being removed; the event is logged once per call regardless
        // of how many ids it holds.
        Analytics.logEvent(context, "桌面小插件", "移除", "SmallWidget");
    }

    @Override
    void renderWidget(Context context, Bundle extras) {
        // extras may be null here when the call comes from BaseWidget's non-app path.
        Log.d("SmallWidget", "update widget" + AppUtils.bundleToString(extras));
        if (AppUtils.needsRuntimePermission()) {
            // need permission
            if (PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // has permission, do extras
                if (null != extras) {
                    Intent intent = new Intent(context, SmallWidgetIntentService.class);
                    intent.putExtras(extras);
                    ServiceHelper.getInstance().startSafely(context, intent);
                }
            } else {
                // no permission, go to main activity
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The fallback layout wires only the cover click, so the playback buttons carry no
                // click intents in this state.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_small);

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("Sender", "SmallWidget");
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 4 and the MainActivity target are also used by the widget services,
                // so these resolve to one PendingIntent and FLAG_UPDATE_CURRENT leaves it carrying
                // the extras built last.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        4, i, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.imageView_cover, pendingIntent);
                ComponentName thisWidget = new ComponentName(context, SmallWidget.class);
                // Updating by ComponentName applies this layout to every placed SmallWidget.
                appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            }
        } else {
            // do not need permission
            if (null != extras) {
                Intent intent = new Intent(context, SmallWidgetIntentService.class);
                intent.putExtras(extras);
                ServiceHelper.getInstance().startSafely(context, intent);
            }
        }
    }
}
