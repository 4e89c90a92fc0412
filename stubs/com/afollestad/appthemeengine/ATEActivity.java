// Stand-in for App Theme Engine 1.x's ATEActivity: an AppCompatActivity that, before it is created, takes the
// theme its ATEActivityThemeCustomizer gives, and once created, colours its status bar from the config (see
// ATE). getATEKey() gives the config key (null by default).
package com.afollestad.appthemeengine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;

public class ATEActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so its content (and any window features it asked for) is in place.
        ATE.applyStatusBar(this, getATEKey());
    }

    public String getATEKey() {
        return null;
    }
}
