/*
 * Connects and disconnects the games client on a fresh activity host and checks the flag and
 * listener that the connection leaves behind.
 */
package com.taltavik.riextensions.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.PrefsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamesClientTest {

    @Test
    public void connectThenDisconnect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        AppState.listeners = new ArrayList<>();
        GamesClient.init();

        assertEquals(1, GamesClient.connect());
        assertTrue(GamesClient.isConnected());
        // Connecting records shouldConnectGPGS as "true" in the preferences.
        assertEquals("true", PrefsStorage.getString("shouldConnectGPGS", null));
        // The listener list was replaced with an empty one before init(), so any entry here was
        // added by init() or connect().
        assertTrue(AppState.listeners.size() > 0);

        GamesClient.disconnect();
        assertFalse(GamesClient.isConnected());
    }
}
