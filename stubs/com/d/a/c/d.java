// Stand-in for RxBinding 2's RxSeekBar (obfuscated name com.d.a.c.d): the seek bar's change events as an Observable,
// built on io.reactivex.Observable.create over the seek bar's OnSeekBarChangeListener.
package com.d.a.c;

import android.widget.SeekBar;

import io.reactivex.Observable;
import io.reactivex.android.MainThreadDisposable;

public final class d {
    private d() {
    }

    /**
     * changeEvents: h for each progress change, i when a touch starts, j when it stops, emitted on the main
     * thread where the listener fires; disposing removes the listener.
     */
    public static Observable<f> a(SeekBar view) {
        return Observable.<f>create(emitter -> {
            MainThreadDisposable.verifyMainThread();
            view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(new h(progress, fromUser));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(new i());
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(new j());
                    }
                }
            });
            emitter.setDisposable(new MainThreadDisposable() {
                @Override
                protected void onDispose() {
                    view.setOnSeekBarChangeListener(null);
                }
            });
        });
    }
}
