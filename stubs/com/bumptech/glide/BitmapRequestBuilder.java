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

    /** into(width, height): loads on a worker thread; get() blocks until the bitmap is there (not the main thread's job). */
    public Future<Bitmap> c(int width, int height) {
        return submit(width, height);
    }

    /** override(width, height). */
    public BitmapRequestBuilder<M> a(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** dontAnimate: this loader never animates, so there is nothing to turn off. */
    public BitmapRequestBuilder<M> a() {
        return this;
    }

    /** centerCrop. */
    public BitmapRequestBuilder<M> c() {
        centerCrop = true;
        return this;
    }

    /** signature. */
    public BitmapRequestBuilder<M> a(StringSignature key) {
        signature = key.toString();
        return this;
    }

    /** placeholder(Drawable). */
    public BitmapRequestBuilder<M> a(Drawable drawable) {
        placeholder = drawable;
        placeholderId = 0;
        return this;
    }

    /** error(Drawable). */
    public BitmapRequestBuilder<M> b(Drawable drawable) {
        error = drawable;
        errorId = 0;
        return this;
    }

    /** listener. */
    public BitmapRequestBuilder<M> a(RequestListener<? super M, Bitmap> requestListener) {
        listener = requestListener;
        return this;
    }

    /** into(ImageView). */
    public Target<Bitmap> a(ImageView view) {
        return intoView(view);
    }

    /** into(Target). */
    public <Y extends Target<Bitmap>> Y a(Y target) {
        return intoTarget(target);
    }
}
