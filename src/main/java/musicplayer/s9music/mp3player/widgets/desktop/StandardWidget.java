/*
 * Standard-size desktop widget provider that logs analytics events when it is added or removed and
 * decides how each render request is handled. When storage access is held, or runtime permissions
 * do not apply, non-null extras are logged and forwarded to StandardWidgetIntentService for the
 * full drawing. Without access it pushes the standard layout with only the cover wired to
 * MainActivity.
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

public class StandardWidget extends BaseWidget {
    public StandardWidget() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled fires only for the first placed instance, so this records first placements
        // rather than each added copy.
        Analytics.logEvent(context, "桌面小插件", "添加", "StandardWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Logged once per onDeleted call, however many ids are being removed.
        Analytics.logEvent(context, "桌面小插件", "移除", "StandardWidget");
    }

    @Override
    void renderWidget(Context context, Bundle extras) {
        if (AppUtils.needsRuntimePermission()) {
            // need permission
            if (PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // has permission, do extras
                if (null != extras) {
                    Log.e("StandardWidget", AppUtils.bundleToString(extras));
                    Intent intent = new Intent(context, StandardWidgetIntentService.class);
                    intent.putExtras(extras);
                    ServiceHelper.getInstance().startSafely(context,intent);
                }
            } else {
                // no permission, go to main activity
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The fallback layout wires only the cover; the playback, favourite and play-queue
                // buttons get no click intents in this state.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_standard);

                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("Sender", "StandardWidget");
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This shares request code 4 and the MainActivity target with the other widget
                // PendingIntents, so FLAG_UPDATE_CURRENT replaces the Sender extra with this one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        4, i, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.imageView_cover, pendingIntent);
                ComponentName thisWidget = new ComponentName(context, StandardWidget.class);
                // Updating by ComponentName applies the fallback to every placed StandardWidget.
                appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            }
        } else {
            // do not need permission
            if (null != extras) {
                // The bundle is logged before forwarding; a null bundle never reaches this branch.
                Log.e("StandardWidget", AppUtils.bundleToString(extras));
                Intent intent = new Intent(context, StandardWidgetIntentService.class);
                intent.putExtras(extras);
                ServiceHelper.getInstance().startSafely(context,intent);
            }
        }
    }
}
