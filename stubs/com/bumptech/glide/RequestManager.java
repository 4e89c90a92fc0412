// Stand-in for Glide 3's RequestManager: starts a request for a Uri or a resource id.
package com.bumptech.glide;

import android.net.Uri;

public class RequestManager {

    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    public DrawableRequestBuilder<Uri> load(Uri uri) {
        return new DrawableRequestBuilder<>(glide, uri);
    }

    /** A drawable resource id. */
    public DrawableRequestBuilder<Integer> load(Integer resourceId) {
        return new DrawableRequestBuilder<>(glide, resourceId);
    }
}
