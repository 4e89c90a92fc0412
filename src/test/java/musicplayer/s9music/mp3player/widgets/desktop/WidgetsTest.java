/*
 * Robolectric tests for the home-screen widgets: they place icon, small and standard widgets on a
 * shadowed AppWidgetManager and check the views those widgets render, their cover pixels and the
 * intents their clicks start. playQueue builds a three-song library with one album cover, creates
 * a MusicService, binds MusicController to it and starts playback. settle then feeds the service
 * starts Robolectric only records into that service or into the widget intent services, until a
 * view condition holds. The view helpers read text, the cover's centre pixel and rendered icons
 * straight from the widget views the host returns. The tests share the app, host and service
 * fields, and setUp clears MusicController's static binding before playQueue binds again.
 */
package musicplayer.s9music.mp3player.widgets.desktop;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.MusicService;
import musicplayer.s9music.mp3player.PlayerFixture;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.activities.MainActivity;
import musicplayer.s9music.mp3player.activities.QueueActivity;
import musicplayer.s9music.mp3player.data.FavouriteChecker;
import musicplayer.s9music.mp3player.receiver.ToggleFavouriteReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics draws bitmaps for real, so the exact pixel reads in centrePixel and the sameAs
 * comparisons in shows have something to compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetsTest.ShadowWidgetHost.class)
public class WidgetsTest {

    /** The launcher's part Robolectric leaves out: an update by provider reaches each placed widget. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Redrawing by widget id is what updates the views that host.getViewFor hands out, so
            // the assertions see a provider's update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static final String P = "musicplayer.s9music.mp3player.";
    private static final String META = P + "metachanged";
    private Application app;
    private ShadowAppWidgetManager host;
    private MusicService service;
    /**
     * Each call of onStartCommand in settle gets the next id (1, 2, 3, ...); JUnit makes a new
     * instance per test, so the count restarts at 0.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Without this, MusicController could still point at a service from an earlier test, and
        // the isRunning wait in playQueue would pass before the new binding exists.
        ReflectionHelpers.setStaticField(MusicController.class, "service", null); // another test's binding
    }

    /** Morning, Noon, Night (albums 1-3, only 1 with a cover, solid orange), playing from Morning. */
    private long[] playQueue() throws Exception {
        long[] ids = PlayerFixture.addSongs(new String[]{"Morning", "Noon", "Night"});
        // A solid 40x40 fill puts the same colour at every pixel, so the centre pixel (20,20) must
        // equal 0xFFFF9800 exactly; lossless PNG keeps it through the file.
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(0xFFFF9800);
        File file = new File(app.getCacheDir(), "cover1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            art.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("album_id", 1);
        values.put("_data", file.getPath());
        // Only album 1 gets an albumart row pointing at the file, so Noon and Night have no cover
        // and the widgets draw their fallback.
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
        // Waits for the restore itself: PlayerFixture.startService waits for its queuechanged, which
        // the service drops when the restore ends before the player exists.
        service = Robolectric.buildService(MusicService.class).create().get();
        // The wait polls the private player field by reflection and the service's log lines
        // captured by ShadowLog.
        PlayerFixture.waitFor(() -> ReflectionHelpers.getField(service, "player") != null
                && ShadowLog.getLogsForTag("MusicService").stream().anyMatch(l -> l.msg.startsWith("Play pos after reload")));
        // bindService for MusicService then returns this instance's binder, so MusicController
        // drives the same service the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(new Intent()));
        MusicController.bindToService(app, null);
        PlayerFixture.waitFor(MusicController::isRunning);
        MusicController.getService().openQueue(ids, 0, -1, 0);
        MusicController.getService().play();
        PlayerFixture.playing(service, ids[0]);
        return ids;
    }

    /** Runs the started services (Robolectric only records them) until the condition holds. */
    private void settle(java.util.function.BooleanSupplier condition) {
        PlayerFixture.waitFor(() -> {
            Intent intent;
            // Drains every recorded start in order, re-querying each time, so a start made while
            // one intent is handled is picked up in the same pass.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (name.equals(MusicService.class.getName())) {
                    // The test calls onStartCommand itself, because Robolectric records
                    // startService calls without running them.
                    service.onStartCommand(intent, 0, ++startId);
                } else if (name.equals(SmallWidgetIntentService.class.getName())) {
                    Robolectric.buildService(SmallWidgetIntentService.class, intent).create().get().onHandleIntent(intent);
                } else {
                    // Any component that is neither MusicService nor SmallWidgetIntentService is
                    // taken to be StandardWidgetIntentService.
                    Robolectric.buildService(StandardWidgetIntentService.class, intent).create().get().onHandleIntent(intent);
                }
            }
            // The condition is checked only after the queue is empty; if it fails, the waitFor
            // loop drains again, so updates that arrive late are still handled.
            return condition.getAsBoolean();
        });
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int centrePixel(View widget) {
        // The cast holds only while the cover ImageView holds a BitmapDrawable; any other drawable
        // throws ClassCastException.
        Bitmap cover = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.imageView_cover)).getDrawable()).getBitmap();
        return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
    }

    private static Bitmap draw(Drawable drawable) {
        // The bitmap uses the drawable's intrinsic size; a drawable with no intrinsic size (-1)
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean shows(View widget, int id, int drawableRes) {
        // Compares rendered pixels rather than drawable objects, since the widget view gets its
        // own drawable instance from the resource; sameAs is false when the sizes differ.
        return draw(((ImageView) widget.findViewById(id)).getDrawable()).sameAs(draw(app.getDrawable(drawableRes)));
    }

    private Intent click(View widget, int id) {
        assertTrue(widget.findViewById(id).performClick());
        // Null when the click started no activity; the caller then fails on getComponent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void iconWidgetShowsTheAppIconAndOpensMain() {
        View widget = host.getViewFor(host.createWidget(IconWidget.class, R.layout.widget_icon));
        assertTrue(shows(widget, R.id.imageView_cover, R.drawable.ic_widget_app));
        Intent opened = click(widget, R.id.imageView_cover);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // CLEAR_TOP is tested as one bit, so other flags on the intent don't matter.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void playerWidgetsShowTheSongAndSendTheirButtonsToTheService() throws Exception {
        playQueue();
        View small = host.getViewFor(host.createWidget(SmallWidget.class, R.layout.widget_small));
        View standard = host.getViewFor(host.createWidget(StandardWidget.class, R.layout.widget_standard));
        // Each widget is updated through its own intent service, so both titles and the standard
        // widget's queue button are awaited together.
        settle(() -> "Morning".equals(text(small, R.id.textView_title)) && "Morning".equals(text(standard, R.id.textView_title))
                && standard.findViewById(R.id.image_playqueue).getVisibility() == View.VISIBLE);

        assertEquals("Artist Morning", text(small, R.id.textView_subtitle));
        // The standard widget joins artist and album with " - ", while the small widget shows the
        // artist alone.
        assertEquals("Artist Morning - Album 0", text(standard, R.id.textView_subtitle));
        assertTrue(shows(small, R.id.image_playpause, R.drawable.icon_pause_vector));
        assertTrue(shows(standard, R.id.image_playpause, R.drawable.icon_pause_big_vector));
        assertEquals(0xFFFF9800, centrePixel(small));
        assertEquals(0xFFFF9800, centrePixel(standard));

        small.findViewById(R.id.image_next).performClick();
        settle(() -> "Noon".equals(text(small, R.id.textView_title)) && "Noon".equals(text(standard, R.id.textView_title))
                && service.isPlaying() && shows(standard, R.id.image_playpause, R.drawable.icon_pause_big_vector));
        // Noon's album has no cover, so each widget draws its own fallback colour, and the two
        // colours differ.
        assertEquals(0xFF263238, centrePixel(small));
        assertEquals(0xFF00695C, centrePixel(standard));

        // The pause click goes through the same recorded start that settle hands to the service.
        standard.findViewById(R.id.image_playpause).performClick();
        settle(() -> !service.isPlaying() && shows(standard, R.id.image_playpause, R.drawable.icon_play_big_vector));

        standard.findViewById(R.id.image_prev).performClick();
        settle(() -> "Morning".equals(text(standard, R.id.textView_title)));

        Intent queue = click(standard, R.id.image_playqueue);
        assertEquals(QueueActivity.class.getName(), queue.getComponent().getClassName());
        // The Sender extra names the widget that opened the queue.
        assertEquals("StandardWidget", queue.getStringExtra("Sender"));
    }

    @Test
    public void withoutStoragePermissionOnlyTheCoverOpensMain() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View small = host.getViewFor(host.createWidget(SmallWidget.class, R.layout.widget_small));
        View standard = host.getViewFor(host.createWidget(StandardWidget.class, R.layout.widget_standard));
        // With READ_EXTERNAL_STORAGE denied, this metachanged broadcast must start no widget
        // service, and the play button stays hidden.
        app.sendBroadcast(new Intent(META).putExtra("track", "Morning"));
        // Idling the main looper delivers the broadcast to its receivers before the assertions
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedService());
        for (View widget : new View[]{small, standard}) {
            assertEquals(View.GONE, widget.findViewById(R.id.image_playpause).getVisibility());
            assertEquals(MainActivity.class.getName(), click(widget, R.id.imageView_cover).getComponent().getClassName());
        }
    }

    @Test
    public void favouriteHeartActsOnTheSongUnderTheHiddenKey() throws Exception {
        long[] ids = playQueue();
        View standard = host.getViewFor(host.createWidget(StandardWidget.class, R.layout.widget_standard));
        settle(() -> "Morning".equals(text(standard, R.id.textView_title)));

        // The receiver reads the song id under the hidden key "", which the widget's bundle lacks:
        // it acts on id 0, no song, so nothing is added; the rebroadcast redraws the same heart.
        ((TextView) standard.findViewById(R.id.textView_title)).setText("");
        standard.findViewById(R.id.image_favourite).performClick();
        settle(() -> "Morning".equals(text(standard, R.id.textView_title)));
        assertFalse(FavouriteChecker.isFavourite(app, ids[0]));
        assertTrue(shows(standard, R.id.image_favourite, R.drawable.icon_favourite_vector));

        // A bundle that has the "" key toggles that song, and the heart follows.
        Intent toggle = new Intent(app, ToggleFavouriteReceiver.class)
                .setAction(P + "action.toggle_favourite")
                .putExtra("", ids[0]).putExtra("id", ids[0]).putExtra("track", "Morning").putExtra("albumid", 1L);
        // The same intent is sent twice: the first send marks Morning as a favourite, the second
        // unmarks it.
        app.sendBroadcast(toggle);
        settle(() -> shows(standard, R.id.image_favourite, R.drawable.icon_favourite_added_vector));
        assertTrue(FavouriteChecker.isFavourite(app, ids[0]));
        // getBroadcastIntents keeps every broadcast sent so far, so this finds the playlistchanged
        // that adding the favourite sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> (P + "playlistchanged").equals(i.getAction())));
        app.sendBroadcast(toggle);
        settle(() -> shows(standard, R.id.image_favourite, R.drawable.icon_favourite_vector));
        assertFalse(FavouriteChecker.isFavourite(app, ids[0]));
    }

    @Test
    public void broadcastsWithoutExtrasOrCoverDrawTheRightFallbacks() {
        PlayerFixture.addSongs(new String[]{"Morning"});
        View small = host.getViewFor(host.createWidget(SmallWidget.class, R.layout.widget_small));
        // Creating a widget starts a refresh at once; taking it off the queue here lets the next
        // check expect an empty queue.
        assertEquals(P + "refresh", shadowOf(app).getNextStartedService().getAction());

        app.sendBroadcast(new Intent(META));
        shadowOf(Looper.getMainLooper()).idle();
        // A metachanged broadcast with no extras starts no service, and the title shows the app
        // name.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.app_name), text(small, R.id.textView_title));

        // no album id (reads 0), no cover wanted (-1), an album without a cover
        Long[] albums = {null, -1L, 1L};
        for (int i = 0; i < albums.length; i++) {
            String title = "Song " + i;
            Intent meta = new Intent(META).putExtra("track", title);
            // A null entry sends no albumid extra at all, which differs from sending -1.
            app.sendBroadcast(albums[i] == null ? meta : meta.putExtra("albumid", albums[i]));
            settle(() -> title.equals(text(small, R.id.textView_title)));
            // All three cases end in the small widget's fallback colour, the same one shown for
            // coverless Noon, and in the play icon, since nothing plays in this test.
            assertEquals(0xFF263238, centrePixel(small));
            assertTrue(shows(small, R.id.image_playpause, R.drawable.icon_play_vector));
        }
    }
}
