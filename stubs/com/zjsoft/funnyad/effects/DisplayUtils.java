// Stand-in for the zjsoft effects library's DisplayUtils (com.zjsoft.funnyad.effects): dp to pixels with the
// display density.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
