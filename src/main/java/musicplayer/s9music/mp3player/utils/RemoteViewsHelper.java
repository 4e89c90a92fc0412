package musicplayer.s9music.mp3player.utils;

import android.content.Context;
import android.widget.RemoteViews;

public class RemoteViewsHelper {

    /**
     * Sets a drawable, vector ones included, on an ImageView of the remote views. The app runs on
     * SDK 21 and later, where the host inflates vector drawables itself.
     */
    public static void setIconResource(Context context, RemoteViews views, int viewId, int drawableRes) {
        views.setImageViewResource(viewId, drawableRes);
    }
}
