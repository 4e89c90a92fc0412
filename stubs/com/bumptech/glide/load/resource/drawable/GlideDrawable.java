// Stand-in for Glide 3's GlideDrawable: the drawable type a drawable request
// delivers.
package com.bumptech.glide.load.resource.drawable;

import android.graphics.drawable.Drawable;

public abstract class GlideDrawable extends Drawable {
}
