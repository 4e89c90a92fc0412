// Stand-in for RxJava 2's CompositeDisposable (obfuscated name a.b.b.a_2): wraps io.reactivex.disposables.CompositeDisposable and hands every call on.
package a.b.b;

import io.reactivex.disposables.CompositeDisposable;

public final class a_2 {
    private final CompositeDisposable composite = new CompositeDisposable();

    /** add */
    public boolean a(b_2 disposable) {
        return composite.add(disposable.disposable);
    }

    /** dispose */
    public void a() {
        composite.dispose();
    }

    /** clear */
    public void c() {
        composite.clear();
    }
}
