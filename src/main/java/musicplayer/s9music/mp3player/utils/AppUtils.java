package musicplayer.s9music.mp3player.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;

public class AppUtils {

    /**
     * Runs the blur tasks of the player screens.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Where a queued track came from. The id is what crosses the service binder.
     */
    public enum SourceType {
        NA(0);

        public final int id;

        SourceType(int id) {
            this.id = id;
        }

        public static SourceType fromId(int id) {
            for (SourceType type : values()) {
                if (type.id == id) {
                    return type;
                }
            }
            return NA;
        }
    }

    public static boolean supportsQuitSafely() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Some Lollipop builds show the notification's time in the custom layout; it is switched off
     * there.
     */
    public static boolean needsNotificationWorkaround() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
    }

    public static int getAccentColor(Context context) {
        return com.afollestad.appthemeengine.Config.accentColor(context, ThemeHelper.getThemeKey(context));
    }

    /**
     * The controls' colour for a theme colour: white on the picture themes 1 to 3, the theme colour
     * itself otherwise.
     */
    public static int getAccentColor(int themeColor) {
        return themeColor >= 1 && themeColor <= 3 ? 0xFFFFFFFF : themeColor;
    }

    /**
     * The edit controls' colour for a theme colour: a blue grey on the picture themes 1 to 3, the
     * theme colour itself otherwise.
     */
    public static int getControlColor(int themeColor) {
        return themeColor >= 1 && themeColor <= 3 ? 0xFF546E7A : themeColor;
    }

    /**
     * "{key=value, ...}" for a log line; "null" for no bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(bundle.get(key));
        }
        return text.append('}').toString();
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatTime(Context context, long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return hours > 0
                ? String.format(locale, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(locale, "%d:%02d", minutes, secs);
    }

    /**
     * Asks first, then deletes the songs' files and their media-store rows and lets the service
     * drop them from the queue.
     */
    public static void deleteTracks(Activity activity, String title, long[] ids) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_song_confirm, title))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (long id : ids) {
                        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        try (android.database.Cursor cursor = activity.getContentResolver().query(uri,
                                new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                new File(cursor.getString(0)).delete();
                            }
                        }
                        activity.getContentResolver().delete(uri, null, null);
                        MusicController.removeTrackById(id);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void shareTrack(Context context, long songId) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("audio/*")
                .putExtra(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        context.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    public static int getDefaultArtRes(Context context, boolean large) {
        return R.drawable.ic_music_default_big;
    }

    /**
     * The colour that stands out on a theme colour: dark grey on a light colour (white, orange ...),
     * where white marks would not read; the colour itself otherwise, so the preview shows it alone.
     */
    public static int getOppositeColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) == 255 && darkness < 0.4 ? 0xFF424242 : color;
    }

    /**
     * Sizes the view to the largest ratioW:ratioH box that fits in width by height. Nothing changes
     * while there is no room yet (before layout).
     */
    public static void fitViewToRatio(View view, int width, int height, int ratioW, int ratioH) {
        if (width <= 0 || height <= 0) {
            return;
        }
        int fitWidth = width;
        int fitHeight = (int) ((long) width * ratioH / ratioW);
        if (fitHeight > height) {
            fitHeight = height;
            fitWidth = (int) ((long) height * ratioW / ratioH);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width != fitWidth || params.height != fitHeight) {
            params.width = fitWidth;
            params.height = fitHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Asks the runtime to take back the memory of a closed screen's large images now.
     */
    public static void releaseResources() {
        Runtime.getRuntime().gc();
    }
}
