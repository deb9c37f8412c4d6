/*
 * Static helpers for Play Games sign-in failures. resolveConnectionFailure either starts the
 * failure's own resolution flow or falls back to showSignInError, which logs the codes and shows a
 * message dialog on the UI thread.
 */
package com.taltavik.riextensions.gameservices.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Sign-in helpers for Play Games: resolving a failed connection and telling the player about an
 * error.
 */
public class GameDialogs {

    /**
     * Shows the message in a plain dialog with an OK button.
     */
    public static void showSignInError(final Activity activity, int requestCode, int result, final String message) {
        Logger.log("GPGS sign in error: request " + requestCode + ", result " + result);
        // Without an activity there is nothing to show the dialog on, so only the log line
        // remains.
        if (activity == null) return;
        // Dialogs must be built on the UI thread; posting the work there lets callers on any
        // thread use this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
            }
        });
    }

    /**
     * Starts the resolution of the failure when it has one and returns true. Otherwise shows the
     * fallback message and returns false. A resolution that cannot be started makes the client
     * try to connect again, and false is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackMessage) {
        if (result.hasResolution()) {
            try {
                // The resolution's outcome comes back to the activity under requestCode.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // Retries the connection; the caller gets false, just as when there is no
                // resolution.
                client.connect();
                return false;
            }
        }
        showSignInError(activity, requestCode, result.getErrorCode(), fallbackMessage);
        return false;
    }
}
