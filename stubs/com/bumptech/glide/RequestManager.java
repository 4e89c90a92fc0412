// Stand-in for Glide 3's RequestManager: starts a request for a Uri or a resource id.
package com.bumptech.glide;

import android.net.Uri;

public class RequestManager {

    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    /** load(Uri). */
    public DrawableRequestBuilder<Uri> a(Uri uri) {
        return new DrawableRequestBuilder<>(glide, uri);
    }

    /** load(Integer): a drawable resource id. */
    public DrawableRequestBuilder<Integer> a(Integer resourceId) {
        return new DrawableRequestBuilder<>(glide, resourceId);
    }
}
