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

    public BitmapRequestBuilder<M> asBitmap() {
        BitmapRequestBuilder<M> builder = new BitmapRequestBuilder<>(glide, model);
        builder.copyOptions(this);
        return builder;
    }

    /**
     * Each placeholder or error setter here clears the other form, so whichever call comes last
     * wins. Glide 3 keeps both the resource id and the drawable, and uses the drawable whenever
     * one is set.
     */
    public DrawableRequestBuilder<M> placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholder = null;
        return this;
    }

    public DrawableRequestBuilder<M> error(int resourceId) {
        errorId = resourceId;
        error = null;
        return this;
    }

    public DrawableRequestBuilder<M> placeholder(Drawable drawable) {
        placeholder = drawable;
        placeholderId = 0;
        return this;
    }

    public DrawableRequestBuilder<M> error(Drawable drawable) {
        error = drawable;
        errorId = 0;
        return this;
    }

    public DrawableRequestBuilder<M> centerCrop() {
        centerCrop = true;
        return this;
    }

    public DrawableRequestBuilder<M> skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return this;
    }

    /** There is no disk cache here, so every strategy behaves like NONE. */
    public DrawableRequestBuilder<M> diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public DrawableRequestBuilder<M> listener(RequestListener<? super M, GlideDrawable> requestListener) {
        listener = requestListener;
        return this;
    }

    public Target<GlideDrawable> into(ImageView view) {
        return intoView(view);
    }
}
