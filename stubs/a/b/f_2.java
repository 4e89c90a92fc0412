// Stand-in for RxJava 2's Flowable (obfuscated name a.b.f_2): wraps io.reactivex.Flowable and hands every call on.
package a.b;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class f_2<T> {
    private final Flowable<T> source;

    public f_2(Flowable<T> source) {
        this.source = source;
    }

    /** ofType */
    public <U> f_2<U> b(Class<U> type) {
        return new f_2<>(source.ofType(type));
    }

    /** observeOn */
    public f_2<T> a(Scheduler scheduler) {
        return new f_2<>(source.observeOn(scheduler));
    }

    /** share */
    public f_2<T> g() {
        return new f_2<>(source.share());
    }

    /** distinctUntilChanged */
    public f_2<T> b() {
        return new f_2<>(source.distinctUntilChanged());
    }

    /** filter */
    public f_2<T> a(a.b.e.j<? super T> predicate) {
        return new f_2<>(source.filter(predicate::a));
    }

    /** debounce */
    public f_2<T> a(long timeout, TimeUnit unit) {
        return new f_2<>(source.debounce(timeout, unit));
    }

    /** subscribe(onNext, onError) */
    public a.b.b.b_2 a(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return new a.b.b.b_2(source.subscribe(onNext, onError));
    }
}
