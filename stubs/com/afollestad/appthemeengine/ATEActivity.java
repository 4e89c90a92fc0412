// Stand-in for App Theme Engine 1.x's ATEActivity (name kept): an AppCompatActivity that, before it is created,
// takes the theme its ATEActivityThemeCustomizer gives, and once created, colours its status bar from the
// config (see a_2). a() is getATEKey, the config key (null by default).
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof com.afollestad.appthemeengine.a.a_2) {
            setTheme(((com.afollestad.appthemeengine.a.a_2) this).b());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so its content (and any window features it asked for) is in place.
        a_2.applyStatusBar(this, a());
    }

    /** getATEKey. */
    public String a() {
        return null;
    }
}
