// Stand-in for Glide 3's GlideAnimation<R>: only a parameter type here. This
// loader runs no transition animations, so targets are always handed null for it.
package com.bumptech.glide.request.animation;

public interface GlideAnimation<R> {
}
