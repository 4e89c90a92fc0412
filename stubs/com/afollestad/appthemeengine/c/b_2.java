// Stand-in for App Theme Engine 1.x's TintHelper (obfuscated name com.afollestad.appthemeengine.c.b_2): tints
// widgets with the framework's tint lists and colour filters.
package com.afollestad.appthemeengine.c;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class b_2 {

    private b_2() {
    }

    /** setTint(CheckBox, color, useDarker): checked in the colour, unchecked grey (lighter on a dark theme). */
    public static void a(CheckBox box, int color, boolean useDarker) {
        box.setButtonTintList(checkedList(android.R.attr.state_checked, color, useDarker));
    }

    /** setTint(ProgressBar, color, skipIndeterminate). */
    public static void a(ProgressBar bar, int color, boolean skipIndeterminate) {
        ColorStateList tint = ColorStateList.valueOf(color);
        bar.setProgressTintList(tint);
        bar.setSecondaryProgressTintList(tint);
        if (!skipIndeterminate) {
            bar.setIndeterminateTintList(tint);
        }
    }

    /** setTint(SeekBar, color, useDarker): thumb and progress in the colour. */
    public static void a(SeekBar bar, int color, boolean useDarker) {
        ColorStateList tint = ColorStateList.valueOf(color);
        bar.setThumbTintList(tint);
        bar.setProgressTintList(tint);
    }

    /** setTint(EditText, color, useDarker): the underline in the colour while focused, grey otherwise. */
    public static void a(EditText editText, int color, boolean useDarker) {
        editText.setBackgroundTintList(checkedList(android.R.attr.state_focused, color, useDarker));
    }

    /** setTint(ProgressBar, color). */
    public static void a(ProgressBar bar, int color) {
        a(bar, color, false);
    }

    /** setTint(ImageView, color). */
    public static void a(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private static ColorStateList checkedList(int state, int color, boolean useDarker) {
        int normal = useDarker ? 0xB3FFFFFF : 0x8A000000;
        return new ColorStateList(new int[][] {{state}, {}}, new int[] {color, normal});
    }
}
