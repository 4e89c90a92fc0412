package musicplayer.s9music.mp3player.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import musicplayer.s9music.mp3player.R;

public class ThemeColorModel {

    /**
     * The same "dark_theme" setting the activities read to pick their style.
     */
    public static boolean isDarkTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false);
    }

    /**
     * The theme colours in the chooser's order. The first three entries are not colours but the
     * picture themes 1 to 3 (see getBackgroundRes).
     */
    public static int[] getColors(Context context) {
        TypedArray values = context.getResources().obtainTypedArray(R.array.theme_colors);
        int[] colors = new int[values.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = values.getColor(i, 0);
        }
        values.recycle();
        return colors;
    }

    /**
     * The string resource of each entry's name, in the order of getColors.
     */
    public static int[] getColorNames(Context context) {
        TypedArray values = context.getResources().obtainTypedArray(R.array.theme_color_names);
        int[] names = new int[values.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = values.getResourceId(i, 0);
        }
        values.recycle();
        return names;
    }

    /**
     * The background picture of the picture themes 1 to 3; 0 for a plain colour.
     */
    public static int getBackgroundRes(int colorId) {
        switch (colorId) {
            case 1:
                return R.drawable.theme_bg_1;
            case 2:
                return R.drawable.theme_bg_2;
            case 3:
                return R.drawable.theme_bg_3;
            default:
                return 0;
        }
    }
}
