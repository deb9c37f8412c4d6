/*
 * The message and the visibility are set separately, so the message can change while the popup
 * stays shown.
 */
package com.taltavik.riextensions.ui.dialog;

/**
 * A popup with a message that is shown while work is in progress.
 */
public interface LoadingPopup {
    void setMessage(String message);

    void setVisible(boolean visible);
}
