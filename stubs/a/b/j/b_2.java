// Stand-in for RxJava 2's BehaviorSubject (obfuscated name a.b.j.b_2): an a.b.m over an io.reactivex.subjects.BehaviorSubject
// that hands every call on.
package a.b.j;

import io.reactivex.subjects.BehaviorSubject;

public class b_2<T> extends a.b.m<T> {
    private final BehaviorSubject<T> subject;

    private b_2(BehaviorSubject<T> subject) {
        super(subject);
        this.subject = subject;
    }

    /** create */
    public static <T> b_2<T> a() {
        return new b_2<>(BehaviorSubject.create());
    }

    /** onNext */
    public void a_(T value) {
        subject.onNext(value);
    }
}
