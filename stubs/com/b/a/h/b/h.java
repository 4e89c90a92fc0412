// Stand-in for Glide 3's SimpleTarget<R> (obfuscated name com.b.a.h.b.h): a target of the original size whose
// subclass only handles the ready resource (failure and start are ignored, as in Glide).
package com.b.a.h.b;

public abstract class h<R> implements k<R> {

    public h() {
    }
}
