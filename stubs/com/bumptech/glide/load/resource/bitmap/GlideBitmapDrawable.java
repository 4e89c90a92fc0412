// Stand-in for Glide 3's GlideBitmapDrawable: draws one bitmap into its bounds.
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

/**
 * Unlike Glide's class, this one keeps no constant state, so getConstantState and mutate stay as
 * Drawable's defaults: null and the same instance.
 */
public class GlideBitmapDrawable extends GlideDrawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final int width;
    private final int height;

    public GlideBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res != null ? res.getDisplayMetrics().densityDpi : bitmap.getDensity();
        this.width = bitmap.getScaledWidth(density);
        this.height = bitmap.getScaledHeight(density);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return bitmap.hasAlpha() || paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
