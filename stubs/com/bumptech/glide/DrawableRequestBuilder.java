// Stand-in for Glide 3's DrawableTypeRequest / DrawableRequestBuilder<ModelType>: a request
// that delivers a GlideDrawable (made as a GlideBitmapDrawable), or a bitmap after asBitmap().
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DrawableRequestBuilder<M> extends GenericRequestBuilder<M, GlideDrawable> {

    DrawableRequestBuilder(Glide glide, M model) {
        super(glide, model);
    }

    @Override
    GlideDrawable toResource(Bitmap bitmap) {
        return new GlideBitmapDrawable(glide.context.getResources(), bitmap);
    }

    @Override
    Drawable toDrawable(GlideDrawable resource) {
        return resource;
    }

    /** asBitmap. */
    public BitmapRequestBuilder<M> j() {
        BitmapRequestBuilder<M> builder = new BitmapRequestBuilder<>(glide, model);
        builder.copyOptions(this);
        return builder;
    }

    /** placeholder(int). */
    public DrawableRequestBuilder<M> a(int resourceId) {
        placeholderId = resourceId;
        placeholder = null;
        return this;
    }

    /** error(int). */
    public DrawableRequestBuilder<M> b(int resourceId) {
        errorId = resourceId;
        error = null;
        return this;
    }

    /** placeholder(Drawable). */
    public DrawableRequestBuilder<M> a(Drawable drawable) {
        placeholder = drawable;
        placeholderId = 0;
        return this;
    }

    /** error(Drawable). */
    public DrawableRequestBuilder<M> b(Drawable drawable) {
        error = drawable;
        errorId = 0;
        return this;
    }

    /** centerCrop. */
    public DrawableRequestBuilder<M> d() {
        centerCrop = true;
        return this;
    }

    /** skipMemoryCache. */
    public DrawableRequestBuilder<M> a(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /** diskCacheStrategy: there is no disk cache here, so every strategy behaves like NONE. */
    public DrawableRequestBuilder<M> a(DiskCacheStrategy strategy) {
        return this;
    }

    /** listener. */
    public DrawableRequestBuilder<M> a(RequestListener<? super M, GlideDrawable> requestListener) {
        listener = requestListener;
        return this;
    }

    /** into(ImageView). */
    public Target<GlideDrawable> a(ImageView view) {
        return intoView(view);
    }
}
