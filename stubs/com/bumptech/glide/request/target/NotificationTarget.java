// Stand-in for Glide 3's NotificationTarget: puts the loaded bitmap into a view of
// the notification's RemoteViews and posts the notification again so the change shows.
package com.bumptech.glide.request.target;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;

public class NotificationTarget extends SimpleTarget<Bitmap> {

    private final Context context;
    private final RemoteViews remoteViews;
    private final int viewId;
    private final Notification notification;
    private final int notificationId;

    public NotificationTarget(Context context, RemoteViews remoteViews, int viewId, Notification notification, int notificationId) {
        this.context = context;
        this.remoteViews = remoteViews;
        this.viewId = viewId;
        this.notification = notification;
        this.notificationId = notificationId;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        remoteViews.setImageViewBitmap(viewId, resource);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }
}
