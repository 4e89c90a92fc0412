/*
 * Shared base for the app's desktop widget providers. It splits each broadcast two ways:
 * app-prefixed actions hand their extras to the subclass's renderWidget, and any other action
 * renders with null extras before going to the AppWidgetProvider dispatcher. When the launcher
 * requests an update, a running MusicController is refreshed on a background executor. Otherwise
 * MusicService is started with a refresh action, and where runtime permissions apply this happens
 * only if storage read permission is held.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import musicplayer.s9music.mp3player.MusicService;
import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.permission.PermissionChecker;
import musicplayer.s9music.mp3player.utils.AppUtils;

public abstract class BaseWidget extends AppWidgetProvider {

    public BaseWidget() {
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Widget", "On enable widget:" + this.getClass().getName());
        // With the controller already running, the refresh is moved off the broadcast thread and
        // the service is not started again.
        if (MusicController.isRunning()) {
            Log.d("Widget", "Refresh music player");
            // app is running
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MusicController.refresh();
                }
            });

        } else {
            // app not running
            if (AppUtils.needsRuntimePermission()) {
                // need permission
                if (PermissionChecker.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // has permission, refresh the service
                    sendRefreshIntent(context);
                }
            } else {
                // no need permission
                sendRefreshIntent(context);
            }
        }
    }

    private void sendRefreshIntent(Context context) {
        Intent i = new Intent(context, MusicService.class);
        i.setAction("musicplayer.s9music.mp3player.refresh");
        context.startService(i);
    }

    /**
     * Wraps renderWidget on the app-action path so that an exception thrown by a subclass is
     * printed instead of escaping onReceive; only context and extras reach the subclass.
     */
    private void renderWidgetSafely(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final Bundle extras) {
        try {
            renderWidget(context, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses build the RemoteViews here or delegate that work; extras is null for system and
     * other non-app actions, so implementations must accept null.
     */
    abstract void renderWidget(Context context, Bundle extras);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            Log.d("Widget", "receive intent:" + intent.getAction());
            String action = intent.getAction();
            // A null action, or one outside the app prefix such as the framework's update, enabled
            // or deleted broadcasts, is first rendered with null extras and then routed by
            // super.onReceive to onUpdate, onEnabled or onDeleted.
            if (action == null || !action.startsWith("musicplayer.s9music.mp3player.")) {
                renderWidget(context, null);

                super.onReceive(context, intent);
            } else {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // getClass() yields the concrete subclass, so only instances of that provider are
                // counted; with none placed, the app broadcast is ignored.
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
                if (null != appWidgetIds && appWidgetIds.length != 0) {
                    renderWidgetSafely(context, appWidgetManager, appWidgetIds, intent.getExtras());
                }
            }
        }
    }
}
