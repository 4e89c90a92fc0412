// Stand-in for Lightweight-Stream-API's Stream (obfuscated name com.a.a.e): wraps java.util.stream.Stream and hands every call on.
package com.a.a;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class e<T> {
    private final Stream<T> stream;

    private e(Stream<T> stream) {
        this.stream = stream;
    }

    /** of(Iterable) */
    public static <T> e<T> a(Iterable<? extends T> iterable) {
        return new e<>(StreamSupport.stream(iterable.spliterator(), false).<T>map(item -> item));
    }

    /** mapIndexed: the function gets each element with its index, counting from 0 */
    public <R> e<R> a(com.a.a.a.d<? super T, ? extends R> mapper) {
        int[] index = {0};
        return new e<>(stream.<R>map(item -> mapper.a(index[0]++, item)));
    }

    /** filter */
    public e<T> a(com.a.a.a.e<? super T> predicate) {
        return new e<>(stream.filter(predicate::a));
    }

    /** toList */
    public List<T> b() {
        return stream.collect(Collectors.toCollection(ArrayList::new));
    }
}
