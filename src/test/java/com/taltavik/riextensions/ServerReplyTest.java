/*
 * Runs the start-up flow against a local server that serves reply.json, and checks how the ad
 * server's reply drives the start dialog, the stored notification and the ad slots. Each test
 * writes the reply file before anything fetches it. serve() clears the cached preferences and
 * points AppState.adServerUrl at the new server, and restore() puts the captured URL back for
 * later test classes. The tests share AppState and PushMessageManager statics, so notification
 * threads are joined before a test ends.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.admanager.AdManagerTest;
import com.taltavik.riextensions.adserver.AdServer;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The ad server's reply at start, served by the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ServerReplyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Read when the field is initialised, which happens before serve() runs, so it holds the URL
     * in force before this test redirected it.
     */
    final String defaultUrl = AppState.adServerUrl;
    File reply;

    @Before
    public void serve() throws Exception {
        // Clearing the cached preferences comes first, so every preference read during this test
        // binds to this test's application.
        AdManagerTest.freshPrefs();
        reply = folder.newFile("reply.json");
        // From here on every server fetch reads whatever write() last put into reply.json.
        AppState.adServerUrl = AdServer.start(reply.getPath());
    }

    @After
    public void restore() {
        AppState.adServerUrl = defaultUrl;
    }

    /**
     * Builds a notification with a launch count of 3, STICKY type and one URL action on the UI
     * thread; the dialog test adds title, body and buttons to the same shape.
     */
    static JSONObject notification(String signature, String expireOnTime, String url) throws Exception {
        return new JSONObject().put("signature", signature).put("maximum_launch_count", "3")
                .put("expire_on_time", expireOnTime).put("notification_type", "STICKY")
                .put("actions", new org.json.JSONArray().put(new JSONObject().put("type", "url").put("thread", "ui").put("url", url)));
    }

    @Test
    public void atStartTheServersDialogShowsItsButtonActsAndItsNotificationIsTakenIn() throws Exception {
        // The button's URL differs from the notification's news URL, so an opened chapter link can
        // only come from the button click.
        JSONObject dialog = notification("d1", "4102444800000", "http://promo.example/chapter")
                .put("title", "News").put("body", "A new chapter is out.")
                .put("buttons", new org.json.JSONArray("[{\"text\":\"Visit\",\"actions\":[{\"type\":\"url\",\"thread\":\"ui\",\"url\":\"http://promo.example/chapter\"}]}]"));
        write(new JSONObject().put("ads", new org.json.JSONArray())
                .put("notification", notification("n1", "4102444800000", "http://promo.example/news")).put("dialog", dialog));

        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        long end = System.currentTimeMillis() + 30_000;
        // Pumps frames for up to 30 seconds until a dialog is showing; the short sleep lets the
        // background fetch make progress between frames.
        while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) && System.currentTimeMillis() < end) {
            host.frame();
            Thread.sleep(20);
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // While the dialog shows, the reply's separate notification n1 has already been stored.
        assertEquals("n1", new JSONObject(PushMessageManager.getStoredNotification()).getString("signature"));

        // The dialog gives each button its index as view ID, so 0 is the first and only button,
        // Visit; DialogManagerTest relies on the same numbering.
        TextView visit = (TextView) shown.findViewById(0);
        assertEquals("Visit", visit.getText().toString());
        visit.performClick();
        String opened = "";
        // Other actions can start activities too, so every started URI is collected until the
        // chapter link appears, for at most 100 rounds of about 20 ms.
        for (int i = 0; i < 100 && !opened.contains("chapter"); i++) {
            Thread.sleep(20);
            host.frame();
            android.content.Intent next = shadowOf(host.activity).getNextStartedActivity();
            if (next != null) opened += next.getData() + " ";
        }
        assertTrue(opened, opened.contains("http://promo.example/chapter"));
        // The dialog closes some frames after the click, so frames are pumped for up to 50 rounds
        // before checking.
        for (int i = 0; i < 50 && shown.isShowing(); i++) {
            Thread.sleep(20);
            host.frame();
        }
        assertFalse(shown.isShowing());
        // The notification's own threads end before the next test's preferences come.
        for (Thread t = PushMessageManager.notificationThread; t.isAlive(); t = PushMessageManager.notificationThread) t.join();
    }

    @Test
    public void invalidOrExpiredServerNotificationsAreDropped() throws Exception {
        // The stored notification is removed so that the null check below can only reflect the
        // replies written in this loop.
        AdManagerTest.host();
        AppState.isInForeground = true;
        Utility.removePref("notification");

        JSONObject unsigned = notification("n0", "4102444800000", "http://promo.example/unsigned");
        // Without a signature the first notification fails validation; the second is dropped
        // because its expiry of 1000 already lies in the past.
        unsigned.remove("signature");
        for (JSONObject dropped : new JSONObject[]{unsigned, notification("n2", "1000", "http://promo.example/expired")}) {
            write(new JSONObject().put("ads", new org.json.JSONArray()).put("notification", dropped));
            AppState.fetchServerFeedback(false);
            PushMessageManager.fetchServerNotifications();
            // The join is bounded at 5 seconds; the sleep and the main-looper idle then let any
            // work posted back to the UI thread finish before the assertion.
            if (PushMessageManager.notificationThread != null) PushMessageManager.notificationThread.join(5000);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(PushMessageManager.getStoredNotification());
        }
    }

    @Test
    public void adSlotsFollowTheRepliesOrders() throws Exception {
        // Only these two ID keys are in the config table, so only that ad network can take part in
        // the waterfall.
        AdManagerTest.host("chartboostInterstitial_key", "chartboostInterstitial_signature");
        // The "end" spot's own order is the house ad alone, which nothing serves here.
        write(new JSONObject("{\"ads\":[{\"spot\":\"end\",\"order\":[{\"name\":\"chartboost\",\"timeout\":\"10\",\"adUnitId\":\"cb-end\"}]}]}"));

        AppState.fetchServerFeedback(false);
        // download() returns true once the "end" spot holds a cached ad within its 40-second wait.
        assertTrue(AdManagerTest.download("end"));
    }

    /**
     * Overwrites the whole reply file, so each write replaces the previous reply rather than
     * adding to it.
     */
    void write(JSONObject json) throws Exception {
        Files.write(reply.toPath(), json.toString().getBytes("UTF-8"));
    }
}
