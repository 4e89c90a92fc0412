// Stand-in for Glide 3's Target<R>: receives a loaded resource on the main thread.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.animation.GlideAnimation;

public interface Target<R> {

    void onResourceReady(R resource, GlideAnimation<? super R> glideAnimation);
}
