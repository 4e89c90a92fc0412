// Stand-in for Lightweight-Stream-API's Predicate (obfuscated name com.a.a.a.e).
package com.a.a.a;

public interface e<T> {
    /** test */
    boolean a(T value);
}
