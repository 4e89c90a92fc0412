// Stand-in for App Theme Engine 1.x's TintHelper: tints widgets with the framework's tint lists and colour
// filters.
package com.afollestad.appthemeengine.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class TintHelper {

    private TintHelper() {
    }

    /** Checked in the colour, unchecked grey (lighter on a dark theme). */
    public static void setTint(CheckBox box, int color, boolean useDarker) {
        box.setButtonTintList(checkedList(android.R.attr.state_checked, color, useDarker));
    }

    public static void setTint(ProgressBar bar, int color, boolean skipIndeterminate) {
        ColorStateList tint = ColorStateList.valueOf(color);
        bar.setProgressTintList(tint);
        bar.setSecondaryProgressTintList(tint);
        if (!skipIndeterminate) {
            bar.setIndeterminateTintList(tint);
        }
    }

    /** Thumb and progress in the colour. */
    public static void setTint(SeekBar bar, int color, boolean useDarker) {
        ColorStateList tint = ColorStateList.valueOf(color);
        bar.setThumbTintList(tint);
        bar.setProgressTintList(tint);
    }

    /** The underline in the colour while focused, grey otherwise. */
    public static void setTint(EditText editText, int color, boolean useDarker) {
        editText.setBackgroundTintList(checkedList(android.R.attr.state_focused, color, useDarker));
    }

    public static void setTint(ProgressBar bar, int color) {
        setTint(bar, color, false);
    }

    public static void setTint(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static ColorStateList checkedList(int state, int color, boolean useDarker) {
        int normal = useDarker ? 0xB3FFFFFF : 0x8A000000;
        return new ColorStateList(new int[][] {{state}, {}}, new int[] {color, normal});
    }
}
