/*
 * Runs the theme colour chooser as a user would: clicking a cell in its RecyclerView writes the
 * primary colour into the "ate_config" shared preferences, moves the tick and repaints the
 * preview, and other screens show the colour once restarted. store and storedColour read and write
 * that preference directly, so tests can set a colour before opening the screen and check what a
 * click stored. Cells are looked up by adapter position after the main looper is drained. Preview
 * checks compare DST_ATOP colour filters, or the resource id a drawable was created from.
 */
package musicplayer.s9music.mp3player.activities;

import android.app.Application;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import musicplayer.s9music.mp3player.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme colour chooser as the user runs it: the cells, the preview, the stored colour and the
 * screens that show it afterwards. The cells are 1, 2, 3 (the picture themes), red, pink, purple,
 * deep purple, indigo (the light style's own colour), blue ... white.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorChooserTest {
    /**
     * ARGB values of the cells at positions 3 (red), 7 (indigo), 8 (blue) and the white cell, as
     * stored in the preference.
     */
    private static final int RED = 0xFFF44336;
    private static final int INDIGO = 0xFF3F51B5;
    private static final int BLUE = 0xFF2196F3;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Application context whose shared preferences both store and storedColour use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chooseColour() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SeekBar miniSeekBar = main.get().findViewById(R.id.song_progress);
        // Before any choice, the main screen's mini progress bar is tinted indigo.
        assertEquals(INDIGO, miniSeekBar.getProgressTintList().getDefaultColor());
        // Main is stopped but not destroyed, so restarting it later reuses the same views and
        // miniSeekBar stays valid.
        main.pause().stop();

        ActivityController<ThemeColorChooserActivity> chooser = open();
        ThemeColorChooserActivity screen = chooser.get();
        // Position 7 is indigo, the default colour, so its tick shows on opening.
        assertEquals(View.VISIBLE, tick(screen, 7));
        assertEquals(new PorterDuffColorFilter(INDIGO, PorterDuff.Mode.DST_ATOP), header(screen).getColorFilter());

        // Position 3 is red, the first plain colour after the three picture themes.
        cell(screen, 3).performClick();
        assertEquals(RED, storedColour());
        assertEquals(View.VISIBLE, tick(screen, 3));
        assertEquals(View.INVISIBLE, tick(screen, 7));
        assertEquals(new PorterDuffColorFilter(RED, PorterDuff.Mode.DST_ATOP), header(screen).getColorFilter());
        // The chooser's status bar colour after choosing red is kept, to compare with the main
        // screen's.
        int chooserStatusBar = screen.getWindow().getStatusBarColor();

        chooser.pause().stop().destroy();
        // Restarting main makes it read the stored colour again, so the tint becomes red.
        main.restart().start().resume();
        assertEquals(RED, miniSeekBar.getProgressTintList().getDefaultColor());
        assertEquals(chooserStatusBar, main.get().getWindow().getStatusBarColor());
    }

    @Test
    public void pictureTheme() {
        ThemeColorChooserActivity screen = open().get();
        cell(screen, 1).performClick();

        // A picture theme stores a small number rather than a colour: the cell at position 1
        // stores 2.
        assertEquals(2, storedColour());
        assertEquals(R.drawable.theme_bg_2, resId(screen.findViewById(R.id.ll_combine_img).getBackground()));
        assertEquals(R.drawable.preview_content_bmp, resId(content(screen).getDrawable()));
        assertEquals(R.drawable.preview_header_others, resId(header(screen).getDrawable()));
        // The picture-theme header is shown as drawn, with no colour filter.
        assertNull(header(screen).getColorFilter());
        assertEquals(app.getColor(R.color.status_theme_bg2), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void rules() {
        // A stored colour not in the list selects the first cell, the first picture theme.
        store(0xFF123456);
        ThemeColorChooserActivity screen = open().get();
        assertEquals(View.VISIBLE, tick(screen, 0));
        assertEquals(R.drawable.theme_bg_1, resId(screen.findViewById(R.id.ll_combine_img).getBackground()));

        // White is previewed with its opposite, a dark grey, and the header drawn for white; other
        // colours are their own opposite.
        store(WHITE);
        screen = open().get();
        assertEquals(R.drawable.preview_header_for_white, resId(header(screen).getDrawable()));
        // The dark grey the content preview is tinted with when white is stored.
        int opposite = 0xFF424242;
        assertEquals(new PorterDuffColorFilter(opposite, PorterDuff.Mode.DST_ATOP), content(screen).getColorFilter());

        // Position 8 is blue, the cell after indigo.
        cell(screen, 8).performClick();
        assertEquals(BLUE, storedColour());
        // Leaving white switches the header back to the drawable used for other colours.
        assertEquals(R.drawable.preview_header_others, resId(header(screen).getDrawable()));
        assertEquals(new PorterDuffColorFilter(BLUE, PorterDuff.Mode.DST_ATOP), content(screen).getColorFilter());
    }

    private ActivityController<ThemeColorChooserActivity> open() {
        ActivityController<ThemeColorChooserActivity> controller =
                Robolectric.buildActivity(ThemeColorChooserActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View cell(ThemeColorChooserActivity screen, int position) {
        // Drains the looper first so the list has laid out; only bound positions return a holder.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rv_color_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int tick(ThemeColorChooserActivity screen, int position) {
        // Each cell's tick view is VISIBLE for the selected colour and INVISIBLE for the rest.
        return cell(screen, position).findViewById(R.id.tv_selected).getVisibility();
    }

    private static ImageView header(ThemeColorChooserActivity screen) {
        return screen.findViewById(R.id.iv_preview_header);
    }

    private static ImageView content(ThemeColorChooserActivity screen) {
        return screen.findViewById(R.id.iv_preview_content);
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was inflated from, so previews are
        // compared by resource id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private void store(int colour) {
        // commit writes synchronously, so a screen opened right after reads the new colour; mode 0
        // is MODE_PRIVATE.
        app.getSharedPreferences("ate_config", 0).edit().putInt("light_theme.primary_color", colour).commit();
    }

    private int storedColour() {
        // Returns 0 when nothing has been stored yet.
        return app.getSharedPreferences("ate_config", 0).getInt("light_theme.primary_color", 0);
    }
}
