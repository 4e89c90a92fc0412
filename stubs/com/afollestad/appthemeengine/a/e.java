// Stand-in for App Theme Engine 1.x's ATEStatusBarCustomizer (obfuscated name com.afollestad.appthemeengine.a.e):
// an activity implementing it has ATEActivity colour the status bar with c().
package com.afollestad.appthemeengine.a;

public interface e {

    /** getStatusBarColor. */
    int c();

    /** getLightStatusBarMode: 0 off, 1 on, 2 decided by the colour's lightness. */
    int q_();
}
