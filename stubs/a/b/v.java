// Stand-in for RxJava 2's SingleEmitter (the code never names it; a.b.v is this stand-in's own choice): the
// parameter of a.b.x. Wraps io.reactivex.SingleEmitter and hands every call on.
package a.b;

import io.reactivex.SingleEmitter;

public class v<T> {
    private final SingleEmitter<T> emitter;

    v(SingleEmitter<T> emitter) {
        this.emitter = emitter;
    }

    /** onSuccess */
    public void a(T value) {
        emitter.onSuccess(value);
    }

    /** onError */
    public void a(Throwable error) {
        emitter.onError(error);
    }
}
