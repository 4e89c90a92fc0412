// Stand-in for the support library's FragmentManager (obfuscated name android.support.v4.app.s): wraps the
// framework android.app.FragmentManager and hands every call on.
package android.support.v4.app;

public class s {

    private final android.app.FragmentManager manager;

    s(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** The framework manager underneath (for DialogFragment's show). */
    android.app.FragmentManager framework() {
        return manager;
    }

    /** beginTransaction. */
    public x a() {
        return new x(manager.beginTransaction());
    }

    /** findFragmentById; null when none, or when the fragment there is not a support Fragment. */
    public Fragment a(int id) {
        android.app.Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /** getBackStackEntryCount. */
    public int e() {
        return manager.getBackStackEntryCount();
    }

    /** getBackStackEntryAt. */
    public BackStackEntry b(int index) {
        android.app.FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(index);
        return entry::getName;
    }

    /** popBackStack. */
    public void c() {
        manager.popBackStack();
    }

    /** FragmentManager.BackStackEntry; h() is getName. */
    public interface BackStackEntry {
        String h();
    }
}
