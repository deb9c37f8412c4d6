/*
 * Delivers pushes to the messaging service registered in the manifest and checks what reaches the
 * notification tray and the stored notification. The push() helper finds the service, sends a
 * title, body and notification JSON, and waits for the notification thread. Background is the
 * default; each test varies the type, the expiry or the foreground flag.
 */
package com.taltavik.riextensions.pushmessage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.admanager.AdManagerTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes delivered to the messaging service the manifest registers, with the game open or not. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    /**
     * One application instance serves every lookup in this class: the service query, the
     * notification manager and the launch intent.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void inTheBackground() throws Exception {
        // Each test starts in the background, the state in which a push posts a system
        // notification.
        AppState.isInForeground = false;
        // The services' preferences are cached statically: bind them to this test's app.
        AdManagerTest.freshPrefs();
    }

    /** Delivers a push with a title, a body and a notification to the manifest's messaging service. */
    List<Notification> push(String type, long expiry) throws Exception {
        // The service is found through the MESSAGING_EVENT intent filter rather than named
        // directly, so the test covers whichever class the manifest registers; the first match is
        // used.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(android.app.Service.class)).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Lab");
        data.put("body", "New levels");
        // The same JSON shape as the server's notification; only the type and the expiry are left
        // to each test.
        data.put("notification", "{\"signature\":\"s1\",\"maximum_launch_count\":\"3\",\"expire_on_time\":\"" + expiry
                + "\",\"notification_type\":\"" + type + "\",\"actions\":[{\"type\":\"url\",\"thread\":\"ui\",\"url\":\"http://promo.example/page\"}]}");
        service.onMessageReceived(new RemoteMessage(data));
        // The wait is bounded at 2 seconds and skipped when no notification thread exists.
        if (PushMessageManager.notificationThread != null) PushMessageManager.notificationThread.join(2000);
        // Every notification posted so far is returned, so the tests can count them or take the
        // first.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void backgroundPushPostsANotificationWhoseTapOpensTheGameWithTheNotification() throws Exception {
        // A non-sticky push with a far-future expiry produces exactly one notification.
        List<Notification> posted = push("NON-STICKY", 9999999999999L);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Lab", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New levels", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the tap intent starts the app's launcher activity and carries the notification
        // JSON as the "notification" extra.
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertEquals("s1", new JSONObject(opened.getStringExtra("notification")).getString("signature"));
    }

    @Test
    public void foregroundPushPostsNone() throws Exception {
        // In the foreground the same push posts nothing to the tray.
        AppState.isInForeground = true;
        assertTrue(push("NON-STICKY", 9999999999999L).isEmpty());
    }

    @Test
    public void expiredPushIsDroppedWhenTheGameOpens() throws Exception {
        // Even with an expiry of 1000, already past, the push is still posted and stored until the
        // game opens.
        Notification n = push("STICKY", 1000L).get(0);
        assertNotNull(PushMessageManager.getStoredNotification());
        n.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The session start resolves the launch extra: the expired notification is dropped and
        // nothing is left to run.
        assertNull(PushMessageManager.resolveNotification(opened.getStringExtra("notification")));
        assertNull(PushMessageManager.getStoredNotification());
    }
}
