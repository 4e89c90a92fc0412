// Stand-in for android.support.v4.compat.views: no library holds such a class and no caller uses a result;
// the joined ScanFoldersAdapter calls it, so its method does nothing.
package android.support.v4.compat;

public final class views {

    private views() {
    }

    /** Does nothing (see above). */
    public static void ee() {
    }
}
