// Stand-in for Material Dialogs' DialogAction: the button of a MaterialDialog that was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
