// Stand-in for the support library's FragmentManager: wraps the framework android.app.FragmentManager and hands
// every call on.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** The framework manager underneath (for DialogFragment's show). */
    android.app.FragmentManager framework() {
        return manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** Null when none, or when the fragment there is not a support Fragment. */
    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        android.app.FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(index);
        return entry::getName;
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public interface BackStackEntry {
        String getName();
    }
}
