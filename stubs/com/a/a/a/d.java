// Stand-in for Lightweight-Stream-API's IndexedFunction (obfuscated name com.a.a.a.d).
package com.a.a.a;

public interface d<T, R> {
    /** apply(index, value) */
    R a(int index, T value);
}
