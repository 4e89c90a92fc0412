// Stand-in for Glide 3's DiskCacheStrategy (obfuscated name com.b.a.d.b.b_2). This loader keeps no disk cache, so
// the choice is accepted and has no effect.
package com.b.a.d.b;

public enum b_2 {
    ALL,
    NONE,
    SOURCE,
    RESULT
}
