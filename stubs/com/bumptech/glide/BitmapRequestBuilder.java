// Stand-in for Glide 3's BitmapTypeRequest / BitmapRequestBuilder<ModelType, Bitmap>: a
// request that delivers a Bitmap to an ImageView, a target, or a future with a blocking get().
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.util.concurrent.Future;

public class BitmapRequestBuilder<M> extends GenericRequestBuilder<M, Bitmap> {

    BitmapRequestBuilder(Glide glide, M model) {
        super(glide, model);
    }

    @Override
    Bitmap toResource(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    Drawable toDrawable(Bitmap resource) {
        return new BitmapDrawable(glide.context.getResources(), resource);
    }

    /** Loads on a worker thread; get() blocks until the bitmap is there (not the main thread's job). */
    public Future<Bitmap> into(int width, int height) {
        return submit(width, height);
    }

    public BitmapRequestBuilder<M> override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** This loader never animates, so there is nothing to turn off. */
    public BitmapRequestBuilder<M> dontAnimate() {
        return this;
    }

    public BitmapRequestBuilder<M> centerCrop() {
        centerCrop = true;
        return this;
    }

    public BitmapRequestBuilder<M> signature(StringSignature key) {
        signature = key.toString();
        return this;
    }

    public BitmapRequestBuilder<M> placeholder(Drawable drawable) {
        placeholder = drawable;
        placeholderId = 0;
        return this;
    }

    public BitmapRequestBuilder<M> error(Drawable drawable) {
        error = drawable;
        errorId = 0;
        return this;
    }

    public BitmapRequestBuilder<M> listener(RequestListener<? super M, Bitmap> requestListener) {
        listener = requestListener;
        return this;
    }

    public Target<Bitmap> into(ImageView view) {
        return intoView(view);
    }

    public <Y extends Target<Bitmap>> Y into(Y target) {
        return intoTarget(target);
    }
}
