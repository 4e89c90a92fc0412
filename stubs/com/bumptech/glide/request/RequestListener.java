// Stand-in for Glide 3's RequestListener<T, R>: told of a load's failure or
// result on the main thread; returning true means the listener handled it and the target is left alone.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

public interface RequestListener<T, R> {

    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
