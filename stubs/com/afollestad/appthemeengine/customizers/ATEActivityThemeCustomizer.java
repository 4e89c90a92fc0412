// Stand-in for App Theme Engine 1.x's ATEActivityThemeCustomizer: an activity implementing it has ATEActivity
// set the theme getActivityTheme() gives.
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {

    /** The style resource the activity is created with. */
    int getActivityTheme();
}
