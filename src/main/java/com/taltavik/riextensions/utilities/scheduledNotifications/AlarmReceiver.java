/*
 * Posts a notification when this broadcast arrives, but only while AppState reports the app is not
 * in the foreground. The title and content come from the incoming intent's extras. Tapping the
 * notification opens the app's launch activity with the same ID extra, and dismissing it sends
 * that ID to DeleteBroadcastReceiver.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.utils.SdkHelper;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Extra keys read from the incoming intent; ID_KEY is also written into the launch and delete
     * intents.
     */
    public static String TITLE_KEY = "title";
    public static String CONTENT_KEY = "content";
    public static String ID_KEY = "ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Received pending intent with context = " + context + " and intent = " + intent);
        // 999 is only the logged fallback when the extra is absent; later reads fall back to 0.
        Logger.log("ID = " + intent.getIntExtra(ID_KEY, 999));
        // Keeps the low 28 bits of the clock, so the int is never negative. For example,
        // 0x300000010 becomes 0x10. Both pending intents share this request code.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);

        Logger.log("ExtensionManager.isAppInForeground = " + AppState.isInForeground);
        if (!AppState.isInForeground) {

            NotificationCompat.Builder builder =
                    Utility.notificationBuilder(context, intent.getStringExtra(TITLE_KEY), intent.getStringExtra(CONTENT_KEY));

            Intent resultIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());

            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // so the ID is attached only when an intent exists.
            if (resultIntent != null) {
                resultIntent.putExtra(ID_KEY, intent.getIntExtra(ID_KEY, 0));
            }

            PendingIntent resultPendingIntent =
                    SdkHelper.getPendingActivity(
                            context.getApplicationContext(),
                            requestCode,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );


            builder.setAutoCancel(true);

            Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
            deleteIntent.putExtra(ID_KEY, intent.getIntExtra(ID_KEY, 0));

            PendingIntent pendingIntentDelete = SdkHelper.getPendingBroadcast(context.getApplicationContext(), requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setDeleteIntent(pendingIntentDelete);
            builder.build();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The ID extra is the notification id, so a later alarm with the same ID replaces
                // the earlier notification.
                nm.notify(intent.getIntExtra(ID_KEY, 0), builder.build());
            }
        }

        // Shown whether or not a notification was posted.
        Toast.makeText(context, "Notification Received", Toast.LENGTH_LONG).show();
    }
}
