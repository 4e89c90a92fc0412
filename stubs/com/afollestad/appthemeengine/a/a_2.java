// Stand-in for App Theme Engine 1.x's ATEActivityThemeCustomizer (obfuscated name
// com.afollestad.appthemeengine.a.a_2): an activity implementing it has ATEActivity set the theme b() gives.
package com.afollestad.appthemeengine.a;

public interface a_2 {

    /** getActivityTheme: the style resource the activity is created with. */
    int b();
}
