// Stand-in for Glide 3's StringSignature: a string that becomes part of the
// memory-cache key, so a new signature forces a new load.
package com.bumptech.glide.signature;

public class StringSignature {

    private final String signature;

    public StringSignature(String signature) {
        this.signature = signature == null ? "" : signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringSignature && ((StringSignature) o).signature.equals(signature);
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
