// Stand-in for RxJava 2's Schedulers (obfuscated name a.b.i.a_2): hands on to io.reactivex.schedulers.Schedulers.
// b() is io(). c() and d() are read as newThread() and single(): computation() (kept, since RxJava's own timed
// operators call it) would be a(), and c() must run off the main thread (a c()-stream clears Glide's disk cache).
package a.b.i;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class a_2 {
    private a_2() {
    }

    /** io */
    public static Scheduler b() {
        return Schedulers.io();
    }

    /** newThread */
    public static Scheduler c() {
        return Schedulers.newThread();
    }

    /** single */
    public static Scheduler d() {
        return Schedulers.single();
    }
}
