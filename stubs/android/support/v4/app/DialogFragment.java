// Stand-in for the support library's DialogFragment (never named by the code; the superclass of the project's
// dialogs): a support Fragment that, once added, shows the Dialog its onCreateDialog makes, and removes itself
// when that dialog is dismissed.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    private Dialog dialog;
    private boolean dismissed;

    /** Adds this fragment (with no view) under the tag; its dialog appears when it starts. */
    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.framework().beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    /** Dismisses the dialog and removes this fragment. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!dismissed && dialog == null) {
            dialog = onCreateDialog(savedInstanceState);
            dialog.setOnDismissListener(d -> dismiss());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!dismissed && dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dismissed = true;
            dialog.dismiss();
            dialog = null;
        }
    }
}
