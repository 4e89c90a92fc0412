// Stand-in for RxJava 2's Completable (obfuscated name a.b.b_2): wraps io.reactivex.Completable and hands every call on.
package a.b;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class b_2 {
    private final Completable source;

    private b_2(Completable source) {
        this.source = source;
    }

    /** fromAction */
    public static b_2 a(Action action) {
        return new b_2(Completable.fromAction(action));
    }

    /** subscribeOn */
    public b_2 b(Scheduler scheduler) {
        return new b_2(source.subscribeOn(scheduler));
    }

    /** observeOn */
    public b_2 a(Scheduler scheduler) {
        return new b_2(source.observeOn(scheduler));
    }

    /** subscribe(onComplete, onError) */
    public a.b.b.b_2 a(Action onComplete, Consumer<? super Throwable> onError) {
        return new a.b.b.b_2(source.subscribe(onComplete, onError));
    }
}
