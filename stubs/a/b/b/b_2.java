// Stand-in for RxJava 2's Disposable (obfuscated name a.b.b.b_2): wraps an io.reactivex.disposables.Disposable and hands every call on.
package a.b.b;

import io.reactivex.disposables.Disposable;

public final class b_2 {
    final Disposable disposable;

    public b_2(Disposable disposable) {
        this.disposable = disposable;
    }

    /** dispose */
    public void a() {
        disposable.dispose();
    }
}
