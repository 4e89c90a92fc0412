// Stand-in for RxJava 2's BackpressureStrategy (obfuscated name a.b.a_2): the constant the code uses, mapped onto io.reactivex.BackpressureStrategy.
package a.b;

import io.reactivex.BackpressureStrategy;

public enum a_2 {
    LATEST(BackpressureStrategy.LATEST);

    private final BackpressureStrategy strategy;

    a_2(BackpressureStrategy strategy) {
        this.strategy = strategy;
    }

    BackpressureStrategy real() {
        return strategy;
    }
}
