/*
 * Two methods, show and dismiss, with no return value and no way to ask for the dialog's state.
 */
package com.taltavik.riextensions.ui.dialog;

/**
 * A dialog that can be shown and dismissed.
 */
public interface AppDialog {
    void show();

    void dismiss();
}
