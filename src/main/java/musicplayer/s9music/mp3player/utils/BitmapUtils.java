package musicplayer.s9music.mp3player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * The bitmap scaled down by {@code downscale}, box-blurred with {@code radius} and covered
     * with {@code overlayColor}; null for a missing bitmap.
     */
    public static Drawable createBlurredDrawable(Bitmap bitmap, Context context, int downscale, int radius,
                                                 int overlayColor) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = Math.max(1, bitmap.getWidth() / Math.max(1, downscale));
        int height = Math.max(1, bitmap.getHeight() / Math.max(1, downscale));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        new Canvas(small).drawColor(overlayColor);
        return new BitmapDrawable(context.getResources(), small);
    }

    /**
     * One pass of a box blur along rows (horizontal) or columns, averaging each channel over
     * 2 * radius + 1 pixels clamped at the edges.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                pixels[horizontal ? l * width + i : i * width + l] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    /**
     * True for a bitmap that is there and not recycled.
     */
    public static boolean isValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * A new width x height bitmap filled by the centre of the source, its aspect ratio kept.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        float factor = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float left = (width - bitmap.getWidth() * factor) / 2;
        float top = (height - bitmap.getHeight() * factor) / 2;
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(scaled).drawBitmap(bitmap, null,
                new RectF(left, top, width - left, height - top), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }

    /**
     * A new bitmap, the source box-blurred with the radius across and down.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * A new width x height bitmap: the source stretched over it with corners of the radius
     * rounded, on the background colour.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int radius, int backgroundColor) {
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        canvas.drawColor(backgroundColor);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return rounded;
    }
}
