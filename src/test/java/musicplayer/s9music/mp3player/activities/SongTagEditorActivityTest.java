/*
 * Drives the song tag editor under Robolectric against a media store that setUp seeds with one
 * song, a genre that contains it and an album art row, then checks what the screen shows, how
 * saving ends and the guards around editing. Each test opens a fresh editor through open(), which
 * builds the activity from createIntent and drains the main looper. Work off the main thread is
 * awaited with waitFor, which alternates idling the looper with real sleeps. Cover changes go
 * through pickAndCrop, which hands the editor a picker result and then a real UCropActivity's
 * result.
 */
package musicplayer.s9music.mp3player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicplayer.s9music.mp3player.MediaStoreFixture;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.loaders.SongLoader;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.utils.PlayerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag editor on a song of the media store stand-in that has the genre "Rock" and a red
 * 64x64 cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongTagEditorActivityTest {
    /**
     * Opaque ARGB colours painted into the PNGs; coverColor rounds decoded pixels to one of them,
     * so checks survive JPEG loss after cropping.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    /**
     * Set anew in setUp before each test, together with the seeded song.
     */
    private Context app;
    private Song song;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MediaStoreFixture.register();
        // Album id 7 links this song to the art row inserted below and is the key later checked in
        // PlayerState.albumArtVersions after a cover save.
        long id = MediaStoreFixture.addSong(app, "/music/a.mp3", "Song A", "Artist A", "Album A", 7, 180_000, 1000);
        ContentValues genre = new ContentValues();
        genre.put("name", "Rock");
        // The returned URI's last path segment is the new genre's id, which the members URI below
        // needs.
        Uri genreUri = app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre);
        ContentValues member = new ContentValues();
        member.put("audio_id", id);
        // The audio_id column makes the seeded song a member of the "Rock" genre.
        app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external",
                Long.parseLong(genreUri.getLastPathSegment())), member);
        ContentValues art = new ContentValues();
        art.put("album_id", 7);
        // The art row points at a PNG file written into the app's files directory.
        art.put("_data", png("red.png", 64, 64, RED).getPath());
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
        // The song is read back through SongLoader, so the intent carries the same values the app
        // itself loads.
        song = SongLoader.getSongForId(app, id);
    }

    @Test
    public void showsTheTags() {
        SongTagEditorActivity editor = open();
        assertEquals("Song A", text(editor, R.id.title));
        assertEquals("Album A", text(editor, R.id.album));
        assertEquals("Artist A", text(editor, R.id.artist));
        // Cover and background load asynchronously, so both are polled: the cover must show the
        // red PNG and the background must hold a BitmapDrawable.
        waitFor(() -> coverColor(editor) == RED && background(editor) instanceof BitmapDrawable);
        // The genre query's projection holds a hidden (empty) column, so the query fails and its
        // error handler hides the genre row even though this song has a genre.
        waitFor(() -> editor.findViewById(R.id.genre).getVisibility() == View.GONE);
        assertEquals(View.GONE, editor.findViewById(R.id.genre_label).getVisibility());
        assertEquals("", text(editor, R.id.genre));
        // With no edits yet, the save action stays hidden.
        assertFalse(saveItem(editor).isVisible());
    }

    @Test
    public void savingAnEditEndsInTheErrorPath() {
        SongTagEditorActivity editor = open();
        ((EditText) editor.findViewById(R.id.title)).setText("New title");
        // A changed title is enough to show the save action.
        assertTrue(saveItem(editor).isVisible());
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // The update's selection is a hidden (empty) string: the media store can't bind the id to
        // it, the save fails and the screen says so and closes.
        waitFor(editor::isFinishing);
        assertEquals("Could not save the tags", ShadowToast.getTextOfLatestToast());
        // The media store still holds the old title, so the failed save wrote nothing.
        assertEquals("Song A", SongLoader.getSongForId(app, song.songId).title);
    }

    @Test
    public void aSaveThatEndsWhileTheScreenIsAwayShowsItsResultOnReturn() throws Exception {
        // Built through a controller rather than open() so the test can pause and resume the
        // screen.
        ActivityController<SongTagEditorActivity> controller = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(app, song)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SongTagEditorActivity editor = controller.get();
        ((EditText) editor.findViewById(R.id.title)).setText("New title");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // The progress dialog opened by the save is captured before pausing, to check later when
        // it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        controller.pause();
        // The save ends (in the error path) while the screen is paused.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dialog stays up while paused: the finished save's result is held back rather than
        // applied.
        assertTrue(progress.isShowing());

        controller.resume();
        // Resuming applies the held result: the dialog closes and the error toast appears.
        assertFalse(progress.isShowing());
        assertEquals("Could not save the tags", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesTheCover() throws Exception {
        SongTagEditorActivity editor = open();
        waitFor(() -> coverColor(editor) == RED);
        // A 300x200 picture is not square, so the check below shows the crop squares it.
        Uri picked = Uri.fromFile(png("picked.png", 300, 200, BLUE));
        pickAndCrop(editor, picked);
        waitFor(() -> coverColor(editor) == BLUE);
        Bitmap shown = ((GlideBitmapDrawable) ((ImageView) editor.findViewById(R.id.album_art)).getDrawable()).getBitmap();
        // Equal sides show the displayed cover is the cropped, square output.
        assertEquals(shown.getWidth(), shown.getHeight());
        assertTrue(saveItem(editor).isVisible());

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        waitFor(editor::isFinishing);
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        // A successful cover save records a version for album 7.
        assertNotNull(PlayerState.albumArtVersions.get(7L));
        // The album's art in the media store is the cropped cover: the next screen shows it.
        SongTagEditorActivity again = open();
        waitFor(() -> coverColor(again) == BLUE);
    }

    @Test
    public void rules() throws Exception {
        Intent noSong = new Intent(app, SongTagEditorActivity.class);
        // Only create() runs: an intent without a song makes the screen finish during creation.
        ActivityController<SongTagEditorActivity> closed = Robolectric.buildActivity(SongTagEditorActivity.class, noSong).create();
        assertTrue(closed.get().isFinishing());
        closed.destroy();

        // An empty title is refused.
        SongTagEditorActivity editor = open();
        ((EditText) editor.findViewById(R.id.album)).setText("Other album");
        ((EditText) editor.findViewById(R.id.title)).setText(" ");
        // A title of only a space counts as empty, so the save is refused even though the album
        // changed.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertEquals("The title can't be empty", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the editor open so the user can fix the title.
        assertFalse(editor.isFinishing());

        // Back with changes asks first: cancel stays, OK closes.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The looper is drained so the dialog's dismissal has run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        // Fields changed and changed back save nothing.
        SongTagEditorActivity unchanged = open();
        EditText title = unchanged.findViewById(R.id.title);
        title.setText("Something");
        // The text ends one trailing space away from the original, and that alone is not a change.
        title.setText("Song A ");
        shadowOf(unchanged).clickMenuItem(R.id.menu_save);
        waitFor(unchanged::isFinishing);
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        // The song in the media store is unchanged, though the screen still reports "Tags saved"
        // and closes.
        assertEquals(song, SongLoader.getSongForId(app, song.songId));

        // A picture the crop can't read: its error message is shown.
        SongTagEditorActivity cropping = open();
        File notAnImage = new File(app.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not a picture".getBytes());
        }
        pickAndCrop(cropping, Uri.fromFile(notAnImage));
        // The crop's error message names the URI it could not decode.
        assertEquals("Cannot decode " + Uri.fromFile(notAnImage), ShadowToast.getTextOfLatestToast());
        // A failed crop leaves no cover change, so the save action stays hidden.
        assertFalse(saveItem(cropping).isVisible());
    }

    private SongTagEditorActivity open() {
        // setup() runs create, start and resume; the looper drain then runs work posted during
        // them.
        SongTagEditorActivity editor = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(app, song)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Taps the cover, picks the picture, runs the crop stand-in and hands its result back. */
    private void pickAndCrop(SongTagEditorActivity editor, Uri picture) {
        editor.findViewById(R.id.album_art).performClick();
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The cover tap must start the picker with request code 902; the next started activity is
        // the crop.
        assertEquals(902, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop activity is only created, and its result code and intent are read straight
        // away; for an unreadable file that result carries the error shown as a toast.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Drains the looper so the editor has handled the crop result before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static android.view.MenuItem saveItem(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_save);
    }

    /** The cover's colour, rounded to pure red or blue (the crop writes a JPEG). */
    private static int coverColor(Activity activity) {
        Drawable drawable = ((ImageView) activity.findViewById(R.id.album_art)).getDrawable();
        // A drawable that is not a GlideBitmapDrawable, such as one still loading, gives 0, which
        // is neither red nor blue, so waitFor keeps polling.
        int pixel = drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
        // A JPEG pixel such as (254, 1, 0) passes the red test and returns RED; (3, 2, 250) fails
        // it and returns BLUE; anything else comes back unchanged.
        return Color.red(pixel) > 200 ? RED : Color.blue(pixel) > 200 ? BLUE : pixel;
    }

    private static Drawable background(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.album_art_background)).getDrawable();
    }

    private File png(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and every pixel keeps the
            // exact colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper while the loader's and Rx's threads work; fails after 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms give the 10 s limit; each round also advances the looper's
        // clock so delayed main-thread tasks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop goes on until the
                // condition holds or the rounds run out.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked once more after the loop, so it passes when met on the last
        // round.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
