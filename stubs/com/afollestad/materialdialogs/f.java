// Stand-in for Material Dialogs' MaterialDialog (obfuscated name com.afollestad.materialdialogs.f): a framework
// AlertDialog with a title, content and positive/negative buttons, built by f.a_2 (MaterialDialog.Builder).
// A button press calls its SingleButtonCallback and dismisses the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class f extends AlertDialog {

    f(Context context) {
        super(context);
    }

    /** MaterialDialog.SingleButtonCallback. */
    public interface SingleButtonCallback {
        void onClick(f dialog, DialogAction which);
    }

    /** The button pressed. */
    public enum DialogAction {
        POSITIVE,
        NEGATIVE
    }

    /** MaterialDialog.Builder. */
    public static class a_2 {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public a_2(Context context) {
            this.context = context;
        }

        /** title. */
        public a_2 a(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        /** content. */
        public a_2 b(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        /** positiveText. */
        public a_2 c(int positiveRes) {
            positiveText = context.getText(positiveRes);
            return this;
        }

        /** negativeText. */
        public a_2 d(int negativeRes) {
            negativeText = context.getText(negativeRes);
            return this;
        }

        /** onPositive. */
        public a_2 a(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        /** onNegative. */
        public a_2 b(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        /** show: builds the dialog, shows it and returns it. */
        public f c() {
            f dialog = new f(context);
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

        private static void call(SingleButtonCallback callback, f dialog, DialogAction which) {
            if (callback != null) {
                callback.onClick(dialog, which);
            }
        }
    }
}
