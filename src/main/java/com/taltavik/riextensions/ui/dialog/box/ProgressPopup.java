/*
 * Adapts Android's ProgressDialog to LoadingPopup as a spinner the user cannot cancel, built on
 * the app's stored context; setVisible maps to show or dismiss.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.ui.dialog.LoadingPopup;

// Spinner dialog; theme 0 is the default theme
public class ProgressPopup extends ProgressDialog implements LoadingPopup {

    public ProgressPopup(int theme) {
        // AppState.context is cast to Context, so it must hold one whenever a popup is built.
        super((Context) AppState.context, theme);
        setCancelable(false);
        setIndeterminate(true);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible)
            show();
        else
            dismiss();
    }
}
