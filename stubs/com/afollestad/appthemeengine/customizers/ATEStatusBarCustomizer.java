// Stand-in for App Theme Engine 1.x's ATEStatusBarCustomizer: an activity implementing it has ATEActivity
// colour the status bar with getStatusBarColor().
package com.afollestad.appthemeengine.customizers;

public interface ATEStatusBarCustomizer {

    int getStatusBarColor();

    /** 0 off, 1 on, 2 decided by the colour's lightness. */
    int getLightStatusBarMode();
}
