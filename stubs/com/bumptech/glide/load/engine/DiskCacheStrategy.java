// Stand-in for Glide 3's DiskCacheStrategy. This loader keeps no disk cache, so
// the choice is accepted and has no effect.
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL,
    NONE,
    SOURCE,
    RESULT
}
