// Stand-in for Glide 3's Target<R> (obfuscated name com.b.a.h.b.k): receives a loaded resource on the main thread.
package com.b.a.h.b;

import com.b.a.h.a.c_2;

public interface k<R> {

    /** onResourceReady. */
    void a(R resource, c_2<? super R> glideAnimation);
}
