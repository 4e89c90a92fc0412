// Stand-in for RxJava 2's Single (obfuscated name a.b.u): wraps io.reactivex.Single and hands every call on.
package a.b;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class u<T> {
    private final Single<T> source;

    public u(Single<T> source) {
        this.source = source;
    }

    /** fromCallable */
    public static <T> u<T> b(Callable<? extends T> callable) {
        return new u<>(Single.fromCallable(callable));
    }

    /** create */
    public static <T> u<T> a(x<T> onSubscribe) {
        return new u<>(Single.create(emitter -> onSubscribe.a(new v<>(emitter))));
    }

    /** subscribeOn */
    public u<T> b(Scheduler scheduler) {
        return new u<>(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public u<T> a(Scheduler scheduler) {
        return new u<>(source.observeOn(scheduler));
    }

    /** subscribe(onSuccess, onError) */
    public a.b.b.b_2 a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        return new a.b.b.b_2(source.subscribe(onSuccess, onError));
    }

    /** filter, giving a Maybe */
    public k<T> a(a.b.e.j<? super T> predicate) {
        return new k<>(source.filter(predicate::a));
    }
}
