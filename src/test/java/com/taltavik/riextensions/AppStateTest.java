/*
 * Tests AppState's static setup and its forwarding of lifecycle calls under Robolectric.
 * initialize must keep the given activity and dictionary, raise the stored launch count by one and
 * read the consent flag. Lifecycle calls must reach registered listeners in call order, with
 * isInForeground following resume and pause.
 */
package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void initializeKeepsTheHostAndCountsLaunches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AppState.context is assigned before the Utility calls, ahead of initialize.
        AppState.context = activity;
        // A stored count of "4" becomes 5 after initialize and is written back as "5".
        Utility.savePref("launchCount", "4");
        Utility.savePref("unknownCountry", "true");
        Utility.savePref("userConsent", "true");
        KeyValueDictionary ids = new KeyValueDictionary();
        // The same dictionary object must come back as AppState.config.
        ids.put("applicationPackage", "com.taltavik.barrenlab_prm");

        AppState.initialize(activity, ids, activity);
        assertSame(activity, AppState.context);
        assertSame(ids, AppState.config);
        assertEquals(5, AppState.launchCount);
        assertEquals("5", Utility.loadString("launchCount", null));
        assertTrue(AppState.userConsent);
    }

    @Test
    public void lifecycleEventsReachListeners() {
        final List<String> calls = new ArrayList<>();
        // A fresh listener list keeps listeners registered elsewhere from receiving these calls.
        AppState.listeners = new ArrayList<>();
        AppState.listeners.add(new LifecycleListener() {
            public void onStart() { calls.add("start"); }
            public void onActivityResult(int requestCode, int resultCode, Object data) { calls.add("result" + requestCode); }
            public void onPause(Object obj) { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onResume(Object obj) { calls.add("resume"); }
            public void onBackKey(Object obj) { calls.add("back"); }
            public void onExit(Object obj) { calls.add("exit"); }
        });

        AppState.onResume(null);
        assertTrue(AppState.isInForeground);
        AppState.onPause(null);
        assertFalse(AppState.isInForeground);
        AppState.onActivityResult(111, 0, null);
        AppState.onBackKey(null);
        // Only the four calls made here are recorded, in the order they were made; start, stop and
        // exit are never triggered.
        assertEquals("[resume, pause, result111, back]", calls.toString());
    }
}
