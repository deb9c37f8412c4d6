/*
 * Only logs the dismissal. The ID is read under AlarmReceiver.ID_KEY, and a missing extra is
 * logged as 0.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Told when the player dismisses a scheduled notification; the intent carries its ID.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Does no work beyond this log line, so dismissing a notification changes no game state
        // here.
        Logger.log("Notification dismissed, ID = " + intent.getIntExtra(AlarmReceiver.ID_KEY, 0));
    }
}
