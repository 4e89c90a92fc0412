// Stand-in for RxJava 2's Observable (obfuscated name a.b.m): wraps io.reactivex.Observable and hands every call on.
package a.b;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class m<T> {
    private final Observable<T> source;

    public m(Observable<T> source) {
        this.source = source;
    }

    /** zip */
    public static <T1, T2, R> m<R> b(m<? extends T1> first, m<? extends T2> second,
                                     BiFunction<? super T1, ? super T2, ? extends R> zipper) {
        return new m<>(Observable.zip(first.source, second.source, zipper));
    }

    /** fromCallable */
    public static <T> m<T> a(Callable<? extends T> callable) {
        return new m<>(Observable.fromCallable(callable));
    }

    /** subscribeOn */
    public m<T> b(Scheduler scheduler) {
        return new m<>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public m<T> a(Scheduler scheduler) {
        return new m<>(source.observeOn(scheduler));
    }

    /** subscribe(onNext, onError) */
    public a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new a.b.b.b_2(source.subscribe(onNext, onError));
    }

    /** map */
    public <R> m<R> e(Function<? super T, ? extends R> mapper) {
        return new m<>(source.map(mapper));
    }

    /** throttleFirst */
    public m<T> c(long windowDuration, TimeUnit unit) {
        return new m<>(source.throttleFirst(windowDuration, unit));
    }

    /** toFlowable */
    public f_2<T> a(a_2 strategy) {
        return new f_2<>(source.toFlowable(strategy.real()));
    }

    /** blockingFirst(defaultItem) */
    public T c(T defaultItem) {
        return source.blockingFirst(defaultItem);
    }

    /** distinctUntilChanged */
    public m<T> f() {
        return new m<>(source.distinctUntilChanged());
    }
}
