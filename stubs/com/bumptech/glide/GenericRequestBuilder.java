// Stand-in for Glide 3's GenericRequestBuilder: the options and the work shared by the
// drawable and bitmap request builders. The model (a Uri through the ContentResolver, or a drawable resource id)
// is decoded with BitmapFactory on a worker thread, subsampled to the requested size and centre-cropped where
// asked, kept in the memory cache, and the listener and target are called on the main thread.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

abstract class GenericRequestBuilder<M, R> {

    final Glide glide;
    final M model;
    Drawable placeholder;
    int placeholderId;
    Drawable error;
    int errorId;
    boolean centerCrop;
    int overrideWidth = -1;
    int overrideHeight = -1;
    boolean skipMemoryCache;
    String signature = "";
    RequestListener<? super M, R> listener;

    GenericRequestBuilder(Glide glide, M model) {
        this.glide = glide;
        this.model = model;
    }

    /** Takes over the options of the request this one was made from (asBitmap). */
    void copyOptions(GenericRequestBuilder<M, ?> other) {
        placeholder = other.placeholder;
        placeholderId = other.placeholderId;
        error = other.error;
        errorId = other.errorId;
        centerCrop = other.centerCrop;
        overrideWidth = other.overrideWidth;
        overrideHeight = other.overrideHeight;
        skipMemoryCache = other.skipMemoryCache;
        signature = other.signature;
    }

    /** Wraps a decoded bitmap as the resource this builder delivers. */
    abstract R toResource(Bitmap bitmap);

    /** The drawable an ImageView shows for a delivered resource. */
    abstract Drawable toDrawable(R resource);

    /** into(ImageView): shows the placeholder now, then the image (or the error drawable) when the load ends. */
    Target<R> intoView(ImageView view) {
        // The drawable is set at once, while Glide 3's drawable requests cross-fade into an
        // ImageView by default.
        Target<R> target = (resource, animation) -> view.setImageDrawable(toDrawable(resource));
        // The size is read now, so a view not yet laid out gives 0 and a full-size load; Glide 3
        // waits for layout and fits or crops to the view's scale type, which this stub ignores.
        int width = overrideWidth > 0 ? overrideWidth : view.getWidth();
        int height = overrideHeight > 0 ? overrideHeight : view.getHeight();
        view.setImageDrawable(placeholderDrawable());
        start(view, target, view, width, height);
        return target;
    }

    /** into(Target): the target gets the image in its original size unless an override size was set. */
    <Y extends Target<R>> Y intoTarget(Y target) {
        start(target, target, null, overrideWidth, overrideHeight);
        return target;
    }

    /** into(width, height): a future whose blocking get() returns the loaded resource. */
    Future<R> submit(int width, int height) {
        Target<R> target = (resource, animation) -> {
        };
        // get() on the main thread simply blocks here; Glide 3's future throws there instead.
        return glide.executor.submit(() -> {
            Bitmap bitmap = cached(cacheKey(width, height));
            boolean fromMemory = bitmap != null;
            try {
                if (bitmap == null) {
                    bitmap = decodeAndCache(width, height);
                }
            } catch (Exception e) {
                if (listener != null) {
                    glide.main.post(() -> listener.onException(e, model, target, true));
                }
                throw e;
            }
            R resource = toResource(bitmap);
            if (listener != null) {
                glide.main.post(() -> listener.onResourceReady(resource, model, target, fromMemory, true));
            }
            return resource;
        });
    }

    private void start(Object owner, Target<R> target, ImageView view, int width, int height) {
        Object token = new Object();
        glide.owners.put(owner, token);
        Bitmap hit = cached(cacheKey(width, height));
        if (hit != null) {
            Runnable delivery = () -> deliver(owner, token, target, view, hit, null, true);
            // Called off the main thread, the hit is posted; Glide 3's into() throws unless called
            // on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                delivery.run();
            } else {
                glide.main.post(delivery);
            }
            return;
        }
        glide.executor.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                bitmap = decodeAndCache(width, height);
            } catch (Exception e) {
                failure = e;
            }
            Bitmap loaded = bitmap;
            Exception failed = failure;
            glide.main.post(() -> deliver(owner, token, target, view, loaded, failed, false));
        });
    }

    private void deliver(Object owner, Object token, Target<R> target, ImageView view, Bitmap bitmap,
                         Exception failure, boolean fromMemory) {
        if (!glide.owners.remove(owner, token)) {
            return; // a later load into the same view or target replaced this one
        }
        if (failure == null) {
            R resource = toResource(bitmap);
            if (listener == null || !listener.onResourceReady(resource, model, target, fromMemory, true)) {
                target.onResourceReady(resource, null);
            }
        } else if ((listener == null || !listener.onException(failure, model, target, true)) && view != null) {
            view.setImageDrawable(errorDrawable());
        }
    }

    private Drawable placeholderDrawable() {
        if (placeholder == null && placeholderId != 0) {
            placeholder = glide.context.getDrawable(placeholderId);
        }
        return placeholder;
    }

    private Drawable errorDrawable() {
        if (error == null && errorId != 0) {
            error = glide.context.getDrawable(errorId);
        }
        return error != null ? error : placeholderDrawable();
    }

    private String cacheKey(int width, int height) {
        String kind = model == null ? "null" : model.getClass().getName();
        return kind + ":" + model + "|" + signature + "|" + width + "x" + height + (centerCrop ? "|crop" : "");
    }

    private Bitmap cached(String key) {
        if (skipMemoryCache) {
            return null;
        }
        Bitmap bitmap = glide.memoryCache.get(key);
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    private Bitmap decodeAndCache(int width, int height) throws IOException {
        Bitmap bitmap = decode(glide.context, model, width, height);
        if (centerCrop && width > 0 && height > 0) {
            bitmap = centerCrop(bitmap, width, height);
        }
        if (!skipMemoryCache) {
            glide.memoryCache.put(cacheKey(width, height), bitmap);
        }
        return bitmap;
    }

    /** Decodes the model, subsampled so that it still covers width x height (original size when not positive). */
    private static Bitmap decode(Context context, Object model, int width, int height) throws IOException {
        Bitmap bitmap;
        if (model instanceof Uri) {
            bitmap = decodeUri(context.getContentResolver(), (Uri) model, width, height);
        } else if (model instanceof Integer) {
            bitmap = decodeResource(context, (Integer) model, width, height);
        } else {
            // Only a Uri or a resource id loads; other models, such as strings, files or URLs,
            // which Glide 3 accepts, fail here as load errors.
            throw new IllegalArgumentException("Cannot load model " + model);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + model);
        }
        return bitmap;
    }

    private static Bitmap decodeUri(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        // No EXIF orientation is applied, so a rotated JPEG shows as stored, where Glide 3's
        // decoder turns it upright.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        try (InputStream in = open(resolver, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        return in;
    }

    /** A bitmap resource is decoded; any other drawable (a vector, a shape) is drawn into a bitmap. */
    private static Bitmap decodeResource(Context context, int id, int width, int height) {
        Resources res = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeResource(res, id, options);
            if (bitmap != null) {
                return bitmap;
            }
        }
        Drawable drawable = context.getDrawable(id);
        if (drawable == null) {
            return null;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, width);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int sampleSize(int sourceWidth, int sourceHeight, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (sourceWidth / (sample * 2) >= width && sourceHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** Scales the bitmap to cover width x height and cuts away the overhang on both sides equally. */
    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }
}
