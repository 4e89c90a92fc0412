// Stand-in for Glide 3's RequestListener<T, R> (obfuscated name com.b.a.h.f): told of a load's failure or
// result on the main thread; returning true means the listener handled it and the target is left alone.
package com.b.a.h;

import com.b.a.h.b.k;

public interface f<T, R> {

    boolean a(Exception e, T model, k<R> target, boolean isFirstResource);

    boolean a(R resource, T model, k<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
