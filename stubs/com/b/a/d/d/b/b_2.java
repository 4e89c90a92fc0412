// Stand-in for Glide 3's GlideDrawable (obfuscated name com.b.a.d.d.b.b_2): the drawable type a drawable request
// delivers.
package com.b.a.d.d.b;

import android.graphics.drawable.Drawable;

public abstract class b_2 extends Drawable {
}
