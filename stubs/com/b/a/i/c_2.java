// Stand-in for Glide 3's StringSignature (obfuscated name com.b.a.i.c_2): a string that becomes part of the
// memory-cache key, so a new signature forces a new load.
package com.b.a.i;

public class c_2 {

    private final String signature;

    public c_2(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && ((c_2) o).signature.equals(signature);
    }

    @Override
    public int hashCode() {
        return signature.hashCode();
    }

    @Override
    public String toString() {
        return signature;
    }
}
