// Stand-in for RxBinding 2's RxView (obfuscated name com.d.a.b.b): the view's clicks as an Observable, built on
// io.reactivex.Observable.create over the view's OnClickListener.
package com.d.a.b;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;

public final class b {
    /** What each click emits (RxBinding emits a marker object, not the view). */
    private static final Object CLICK = new Object();

    private b() {
    }

    /** clicks: emits on the main thread when the view is clicked; disposing removes the listener. */
    public static Observable<Object> a(View view) {
        return Observable.<Object>create(emitter -> {
            MainThreadDisposable.verifyMainThread();
            view.setOnClickListener(v -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(CLICK);
                }
            });
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    view.setOnClickListener(null);
                }
            });
        });
    }
}
