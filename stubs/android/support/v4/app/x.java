// Stand-in for the support library's FragmentTransaction (obfuscated name android.support.v4.app.x): wraps the
// framework android.app.FragmentTransaction and hands every call on.
package android.support.v4.app;

public class x {

    private final android.app.FragmentTransaction transaction;

    x(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace. */
    public x b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** remove. */
    public x a(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** hide. */
    public x b(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    /** add. */
    public x a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** addToBackStack. */
    public x a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit. */
    public int c() {
        return transaction.commit();
    }
}
