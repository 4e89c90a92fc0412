// Stand-in for RxJava 2's SingleOnSubscribe (obfuscated name a.b.x): the source a.b.u.a(x) runs for each subscriber.
package a.b;

public interface x<T> {
    /** subscribe */
    void a(v<T> emitter) throws Exception;
}
