// Stand-in for App Theme Engine 1.x's ATE: postApply re-applies the theme config to a running activity (its
// status bar), applyMenu tints a menu's icons to suit the toolbar colour.
// The status bar is coloured with the activity's ATEStatusBarCustomizer colour if it has one, else with the
// stored primary colour darkened, if one is stored and opaque (this app also stores the codes 1 to 3, which are
// not colours, and which it handles itself).
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;

public final class ATE {

    private static final int LIGHT_STATUS_BAR_AUTO = 2;

    private ATE() {
    }

    /** Icons black on a light toolbar colour, white otherwise. */
    public static void applyMenu(Activity activity, String key, Menu menu) {
        int toolbarColor = Config.primaryColor(activity, key);
        int tint = Color.alpha(toolbarColor) == 255 && isLight(toolbarColor) ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }

    /** Re-colours the activity's status bar from the current config. */
    public static void postApply(Activity activity, String key) {
        applyStatusBar(activity, key);
    }

    static void applyStatusBar(Activity activity, String key) {
        if (activity instanceof ATEStatusBarCustomizer) {
            ATEStatusBarCustomizer customizer = (ATEStatusBarCustomizer) activity;
            setStatusBar(activity.getWindow(), customizer.getStatusBarColor(), customizer.getLightStatusBarMode());
        } else if (Config.hasPrimaryColor(activity, key)) {
            int primary = Config.primaryColor(activity, key);
            if (Color.alpha(primary) == 255) {
                setStatusBar(activity.getWindow(), darken(primary), LIGHT_STATUS_BAR_AUTO);
            }
        }
    }

    private static void setStatusBar(Window window, int color, int lightMode) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        boolean light = lightMode == 1
                || (lightMode == LIGHT_STATUS_BAR_AUTO && Color.alpha(color) == 255 && isLight(color));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static boolean isLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.4;
    }
}
