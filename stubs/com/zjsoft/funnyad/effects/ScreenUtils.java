// Stand-in for the zjsoft effects library's ScreenUtils (com.zjsoft.funnyad.effects): dp to pixels and the
// screen width, from the display metrics.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class ScreenUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
