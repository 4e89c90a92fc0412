// Stand-in for RxJava 2's Predicate (obfuscated name a.b.e.j): the test handed to the filters of a.b.u and a.b.f_2.
package a.b.e;

public interface j<T> {
    /** test */
    boolean a(T t) throws Exception;
}
