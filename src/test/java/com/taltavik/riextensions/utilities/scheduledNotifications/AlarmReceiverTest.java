/*
 * Delivers an alarm intent straight to AlarmReceiver and checks that a notification is posted only
 * while AppState marks the game as in the background.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An alarm the OS delivers: a notification only while the game is in the background. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    static Intent alarm() {
        Context app = RuntimeEnvironment.getApplication();
        // The "ID" extra, 7, is the ID under which the notification is posted and then looked up.
        return new Intent(app, AlarmReceiver.class).putExtra("title", "Lab").putExtra("content", "Come back").putExtra("ID", 7);
    }

    @Test
    public void backgroundAlarmPostsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.isInForeground = false;
        new AlarmReceiver().onReceive(app, alarm());
        // The title and content extras become the notification's title and text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Lab", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void foregroundAlarmPostsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        AppState.isInForeground = true;
        new AlarmReceiver().onReceive(app, alarm());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7));
        // The flag is static, so it is put back to background for tests that follow.
        AppState.isInForeground = false;
    }
}
