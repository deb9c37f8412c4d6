/*
 * Checks PushMessageManager's notification checks and the run of a stored notification on a
 * Robolectric activity. Validity is tested against a complete notification with one field removed
 * or changed: expiry, target package or minimum app version. The last test saves a notification in
 * preferences, runs it with no key and waits for the worker thread and the main looper. It then
 * checks that the url action started an activity and that the stored launch count went down.
 */
package com.taltavik.riextensions.pushmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The activity is put into AppState's static fields, where PushMessageManager finds its
        // context and activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
    }

    private static JSONObject notification() throws Exception {
        // Holds the fields the valid case needs, with the expiry a millisecond timestamp far in
        // the future.
        return new JSONObject("{\"signature\":\"s1\",\"maximum_launch_count\":\"3\",\"expire_on_time\":\"9999999999999\",\"notification_type\":\"STICKY\"}");
    }

    @Test
    public void completeNotificationIsValid() throws Exception {
        assertTrue(PushMessageManager.isValidNotification(notification()));
    }

    @Test
    public void notificationWithoutExpiryIsInvalid() throws Exception {
        JSONObject n = notification();
        n.remove("expire_on_time");
        assertFalse(PushMessageManager.isValidNotification(n));
    }

    @Test
    public void notificationForAnotherAppIsInvalid() throws Exception {
        JSONObject n = notification();
        n.put("target_packageName", "com.example.other");
        assertFalse(PushMessageManager.isValidNotification(n));
    }

    @Test
    public void notificationForANewerTwoDigitVersionIsInvalid() throws Exception {
        // Sets the installed versionName through the shadow package manager.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2";
        JSONObject n = notification();
        // Version parts are compared as numbers, so 1.10 is newer than 1.2 because 10 > 2, while
        // 1.1 is older.
        n.put("minimum_appVersionName", "1.10");
        assertFalse(PushMessageManager.isValidNotification(n));
        n.put("minimum_appVersionName", "1.1");
        assertTrue(PushMessageManager.isValidNotification(n));
    }

    @Test
    public void storedNotificationRunsItsActionsWhenNoKeyIsGiven() throws Exception {
        JSONObject n = notification();
        n.put("actions", new org.json.JSONArray("[{\"type\":\"url\",\"thread\":\"ui\",\"url\":\"http://promo.example/page\"}]"));
        Utility.savePref("notification", n.toString());
        // With a null key the notification is read back from the "notification" preference.
        PushMessageManager.processNotifications(null);
        // The actions run on a worker thread; the join waits at most two seconds.
        PushMessageManager.notificationThread.join(2000);
        // The "ui" action is posted to the main looper, so it has to be idled before the intent
        // shows up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://promo.example/page", opened.getData().toString());
        // The launch count is stored as a string and goes from 3 to 2 after one run.
        assertEquals("2", new JSONObject(PushMessageManager.getStoredNotification()).getString("maximum_launch_count"));
    }
}
