// Stand-in for the support library's Fragment: the framework android.app.Fragment, whose getActivity() is final
// and typed Activity; requireActivity() hands out the host as the support FragmentActivity every host of these
// fragments is.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /** The host activity; throws IllegalStateException when the fragment is not attached. */
    public final FragmentActivity requireActivity() {
        FragmentActivity activity = (FragmentActivity) getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }
}
