// Stand-in for RxJava 2's Maybe (the code never names it; a.b.k is this stand-in's own choice): what a.b.u's
// filter returns. Wraps io.reactivex.Maybe and hands every call on.
package a.b;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class k<T> {
    private final Maybe<T> source;

    k(Maybe<T> source) {
        this.source = source;
    }

    /** map */
    public <R> k<R> a(Function<? super T, ? extends R> mapper) {
        return new k<>(source.map(mapper));
    }

    /** subscribeOn */
    public k<T> b(Scheduler scheduler) {
        return new k<>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public k<T> a(Scheduler scheduler) {
        return new k<>(source.observeOn(scheduler));
    }

    /** subscribe(onSuccess, onError) */
    public a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return new a.b.b.b_2(source.subscribe(onSuccess, onError));
    }
}
