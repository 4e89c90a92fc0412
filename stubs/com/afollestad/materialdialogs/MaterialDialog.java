// Stand-in for Material Dialogs' MaterialDialog: a framework AlertDialog with a title, content and
// positive/negative buttons, built by MaterialDialog.Builder. A button press calls its SingleButtonCallback
// and dismisses the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Material Dialogs' own MaterialDialog is a plain Dialog with its own Material layout; this one is
 * a framework AlertDialog, so title, content and buttons take the platform's alert style.
 */
public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context) {
        super(context);
    }

    /** Called with the dialog and the button pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** Builds the dialog, shows it and returns it. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (content != null) {
                dialog.setMessage(content);
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                        (d, which) -> call(onPositive, dialog, DialogAction.POSITIVE));
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
                        (d, which) -> call(onNegative, dialog, DialogAction.NEGATIVE));
            }
            dialog.show();
            return dialog;
        }

        private static void call(SingleButtonCallback callback, MaterialDialog dialog, DialogAction which) {
            if (callback != null) {
                callback.onClick(dialog, which);
            }
        }
    }
}
