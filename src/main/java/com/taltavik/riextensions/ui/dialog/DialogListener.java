/*
 * The callback receives the dialog's id, the chosen option number and an array of Runnables.
 */
package com.taltavik.riextensions.ui.dialog;

/**
 * Told which button of a dialog was pressed.
 */
public interface DialogListener {
    void onOptions(int dialogId, int option, Runnable[] actions);
}
