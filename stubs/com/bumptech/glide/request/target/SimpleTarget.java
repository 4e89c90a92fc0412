// Stand-in for Glide 3's SimpleTarget<R>: a target of the original size whose
// subclass only handles the ready resource (failure and start are ignored, as in Glide).
package com.bumptech.glide.request.target;

public abstract class SimpleTarget<R> implements Target<R> {

    public SimpleTarget() {
    }
}
