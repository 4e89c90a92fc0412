// Stand-in for Glide 3's DrawableTypeRequest / DrawableRequestBuilder<ModelType> (unnamed in the code): a request
// that delivers a GlideDrawable (com.b.a.d.d.b.b_2, made as com.b.a.d.d.a.j), or a bitmap after j() (asBitmap).
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.d.d.a.j;
import com.b.a.d.d.b.b_2;
import com.b.a.h.b.k;
import com.b.a.h.f;

public class DrawableRequestBuilder<M> extends GenericRequestBuilder<M, b_2> {

    DrawableRequestBuilder(g_2 glide, M model) {
        super(glide, model);
    }

    @Override
    b_2 toResource(Bitmap bitmap) {
        return new j(glide.context.getResources(), bitmap);
    }

    @Override
    Drawable toDrawable(b_2 resource) {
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
    public DrawableRequestBuilder<M> a(com.b.a.d.b.b_2 strategy) {
        return this;
    }

    /** listener. */
    public DrawableRequestBuilder<M> a(f<? super M, b_2> requestListener) {
        listener = requestListener;
        return this;
    }

    /** into(ImageView). */
    public k<b_2> a(ImageView view) {
        return intoView(view);
    }
}
