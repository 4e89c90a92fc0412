// Stand-in for the support library's VectorDrawableCompat (obfuscated name android.support.a.a.f): the framework
// inflates vector XML itself on API 21+, so create() asks Resources for the drawable and wraps it.
package android.support.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class f extends DrawableWrapper {

    private f(Drawable drawable) {
        super(drawable);
    }

    /** create(Resources, int, Theme) */
    public static f a(Resources res, int resId, Resources.Theme theme) {
        return new f(res.getDrawable(resId, theme));
    }
}
