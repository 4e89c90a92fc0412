/*
 * Compact player widget provider built on BaseWidget. renderWidget hands each non-null state
 * bundle to SmallWidgetIntentService through IntentServiceHelper, so the views are built off the
 * broadcast thread. When a permission check applies and storage read access is missing, it draws a
 * bare widget_small layout whose only handler opens MainActivity. Adding and removing the widget
 * each log an EventTracker event tagged SmallWidget.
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

public class SmallWidget extends BaseWidget {

    @Override
    public void onEnabled(Context context) {
        views.ee();
        super.onEnabled(context);
        EventTracker.logEvent(context, "桌面小插件", "添加", "SmallWidget");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        EventTracker.logEvent(context, "桌面小插件", "移除", "SmallWidget");
    }

    @Override
    void renderWidget(Context context, Bundle extras) {
        views.ee();
        Log.d("SmallWidget", "update widget" + AppUtils.bundleToString(extras));
        if(AppUtils.requiresPermissionCheck()){
            if(PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)){
                // Null extras, as passed by BaseWidget for non-app broadcasts, start no work and
                // leave the current views untouched.
                if (extras != null) {
                    Intent serviceIntent = new Intent(context, SmallWidgetIntentService.class);
                    serviceIntent.putExtras(extras);
                    IntentServiceHelper.getInstance().startService(context, serviceIntent);
                }
            }else{
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                RemoteViews layout = new RemoteViews(context.getPackageName(), R.layout.widget_small);
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("Sender", "SmallWidget");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 4 with the same MainActivity target matches the cover PendingIntent
                // built in SmallWidgetIntentService. Both paths therefore yield one PendingIntent,
                // and FLAG_UPDATE_CURRENT keeps the latest extras.
                layout.setOnClickPendingIntent(R.id.imageView_cover, PendingIntent.getActivity(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                ComponentName thisWidget = new ComponentName(context, SmallWidget.class);
                // This replaces the whole widget: title, subtitle and controls show the layout
                // defaults with no click handlers.
                appWidgetManager.updateAppWidget(thisWidget, layout);
            }
        }else{
            // Without a permission check the bundle is forwarded the same way whenever it is
            // present.
            if (extras != null) {
                Intent serviceIntent = new Intent(context, SmallWidgetIntentService.class);
                serviceIntent.putExtras(extras);
                IntentServiceHelper.getInstance().startService(context, serviceIntent);
            }
        }
    }

}
