package com.taltavik.riextensions.pushmessage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.AppState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
    }

    private static JSONObject notification() throws Exception {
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
}
