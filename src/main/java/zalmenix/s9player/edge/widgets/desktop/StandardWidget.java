/*
 * Full-size player widget provider on BaseWidget, following the same path as SmallWidget. Each
 * non-null state bundle is forwarded to StandardWidgetIntentService through IntentServiceHelper.
 * Where a permission check applies and storage read access is missing, it instead draws a bare
 * widget_standard layout whose cover opens MainActivity. Adding and removing the widget log
 * EventTracker events tagged StandardWidget.
 */
package zalmenix.s9player.edge.widgets.desktop;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.compat.views;
import android.util.Log;
import android.widget.RemoteViews;

import zalmenix.s9player.edge.R;
import zalmenix.s9player.edge.activities.MainActivity;
import zalmenix.s9player.edge.permissions.PermissionUtils;
import zalmenix.s9player.edge.utils.IntentServiceHelper;
import zalmenix.s9player.edge.utils.EventTracker;
import zalmenix.s9player.edge.utils.AppUtils;

public class StandardWidget extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        views.ee();
        super.onEnabled(context);
        EventTracker.logEvent(context, "桌面小插件", "添加", "StandardWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        EventTracker.logEvent(context, "桌面小插件", "移除", "StandardWidget");
    }

    @Override
    void renderWidget(Context context, Bundle extras) {
        if(AppUtils.requiresPermissionCheck()){
            if(PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)){
                // Null extras from BaseWidget's non-app path skip the service entirely, keeping
                // the current views.
                if (extras != null) {
                    Log.e("StandardWidget", AppUtils.bundleToString(extras));
                    Intent serviceIntent = new Intent(context, StandardWidgetIntentService.class);
                    serviceIntent.putExtras(extras);
                    IntentServiceHelper.getInstance().startService(context,serviceIntent);
                }
            }else{
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.widget_standard);
                Intent coverIntent = new Intent(context, MainActivity.class);
                coverIntent.putExtra("Sender", "StandardWidget");
                coverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 4 and the MainActivity target equal those used by SmallWidget and
                // both intent services. Extras do not count when PendingIntents are matched, so
                // all of them share one PendingIntent, and FLAG_UPDATE_CURRENT leaves the Sender
                // of the most recent build.
                PendingIntent albumPending = PendingIntent.getActivity(context, 4, coverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                layout.setOnClickPendingIntent(R.id.imageView_cover, albumPending);
                ComponentName thisWidget = new ComponentName(context, StandardWidget.class);
                // The whole widget is replaced, leaving text and controls at layout defaults with
                // no click handlers.
                appWidgetManager.updateAppWidget(thisWidget, layout);
            }
        }else{
            // Without a permission check the bundle is forwarded whenever it is present.
            if (extras != null) {
                Log.e("StandardWidget", AppUtils.bundleToString(extras));
                Intent serviceIntent = new Intent(context, StandardWidgetIntentService.class);
                serviceIntent.putExtras(extras);
                IntentServiceHelper.getInstance().startService(context, serviceIntent);
            }
        }
    }

}
