// Stand-in for Glide 3's GlideAnimation<R> (obfuscated name com.b.a.h.a.c_2): only a parameter type here. This
// loader runs no transition animations, so targets are always handed null for it.
package com.b.a.h.a;

public interface c_2<R> {
}
