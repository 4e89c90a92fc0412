/*
 * Shared base for the home-screen music widgets that turns framework callbacks and app broadcasts
 * into calls to a subclass's renderWidget. onUpdate never draws anything itself: it either
 * refreshes the connected player through BackgroundRunner or starts MusicService with a refresh
 * action. onReceive passes any action carrying the app's prefix, with the intent's extras, to
 * renderWidget, but only while at least one instance of the concrete subclass is placed. Other
 * actions render with null extras before the normal dispatch.
 */
package zalmenix.s9player.edge.widgets.desktop;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.a.a.a.a.a.a_2;

import zalmenix.s9player.edge.MusicService;
import zalmenix.s9player.edge.MusicServiceHelper;
import zalmenix.s9player.edge.threads.BackgroundRunner;
import zalmenix.s9player.edge.permissions.PermissionUtils;
import zalmenix.s9player.edge.utils.AppUtils;

public abstract class BaseWidget extends AppWidgetProvider {

    private static final String TAG = "Widget";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "On enable widget:" + getClass().getName());
        // Refresh through the connected player, otherwise ask the service to refresh
        if (MusicServiceHelper.isServiceConnected()) {
            Log.d(TAG, "Refresh music player");
            // The refresh call runs through BackgroundRunner rather than on the broadcast thread
            // that delivers onUpdate.
            BackgroundRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicServiceHelper.refresh();
                }
            });
        } else {
            // With a check required and storage read access missing, neither branch runs, so the
            // update does nothing; without a check the service always starts.
            if (AppUtils.requiresPermissionCheck()) {
                if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    startMusicService(context);
                }
            } else {
                startMusicService(context);
            }
        }
    }

    private void startMusicService(Context context) {
        Intent i = new Intent(context, MusicService.class);
        i.setAction("zalmenix.s9player.edge.refresh");
        context.startService(i);
    }

    private void updateWidgetWithBundle(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, Bundle extras) {
        // Exceptions from renderWidget are caught here and handed to a_2.a, so they do not leave
        // onReceive.
        try {
            renderWidget(context, extras);
        } catch (Exception e) {
            a_2.a(e);
        }
    }

    abstract void renderWidget(Context context, Bundle extras);

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            Log.d(TAG, "receive intent:" + intent.getAction());
            String action = intent.getAction();
            if (action != null && action.startsWith("zalmenix.s9player.edge.")) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Ids are looked up by the runtime class name, so each subclass counts only its
                // own instances; with none placed the broadcast is dropped.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
                if (appWidgetIds != null && appWidgetIds.length != 0) {
                    updateWidgetWithBundle(context, appWidgetManager, appWidgetIds, intent.getExtras());
                }
            } else {
                // Unlike the prefixed path, this call has no try block, and it runs before super
                // dispatches to onUpdate, onDeleted and the other callbacks.
                renderWidget(context, null);
                super.onReceive(context, intent);
            }
        }
    }

}
