// Stand-in for the zjsoft effects library's dp helper under its obfuscated name (com.zjsoft.funnyad.effects.b_2):
// dp to pixels with the display density.
package com.zjsoft.funnyad.effects;

import android.content.Context;

public class b_2 {

    public static int a(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
