/*
 * Saves settings to the cloud, changes them locally, syncs, and checks which cloud values come
 * back through the handler. unlocked_checkpoints returns to the saved "7", while launchCount keeps
 * the newer local "9". Each round clears shouldConnectGPGS, and its return to "true" marks that
 * the handler applied that round.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.cloudsave.CloudSaveUtils;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cloud data coming back into the game's settings through the handler PlatformPrefs registers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CloudSyncHandlerTest {

    /** Waits for the handler to apply a sync; a sync asked for while another runs is dropped, so ask again. */
    static void waitForSync() throws InterruptedException {
        // Waits up to 200 × 50 ms, about 10 s, and asks for syncGame again at i 39, 79, 119, 159
        // and 199, so at most five extra requests go out.
        for (int i = 0; i < 200 && !"true".equals(PlatformPrefs.getString("shouldConnectGPGS", null)); i++) {
            Thread.sleep(50);
            if (i % 40 == 39) CloudSaveUtils.syncGame();
        }
    }

    @Test
    public void cloudValuesComeBackButAnOlderLaunchCountDoesNot() throws Exception {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 5; i++) host.frame();
        // The snapshot preference is saved and the client connected, then 2.5 s pass before the
        // first save.
        Utility.savePref("preferredSnapshot", "gameKVStorage");
        GamesClient.connect();
        Thread.sleep(2500);
        AppState.launchCount = 1; // first launch on this device: the cloud data is handed back

        PlatformPrefs.putString("unlocked_checkpoints", "7");
        PlatformPrefs.putString("launchCount", "3");
        // Cleared before each round so waitForSync waits for this round and not a flag left from
        // the last.
        PlatformPrefs.putString("shouldConnectGPGS", null);
        CloudSaveUtils.saveGame();
        waitForSync();

        PlatformPrefs.putString("unlocked_checkpoints", "2");
        PlatformPrefs.putString("launchCount", "9");
        PlatformPrefs.putString("shouldConnectGPGS", null);
        CloudSaveUtils.syncGame();
        waitForSync();

        assertEquals("7", PlatformPrefs.getString("unlocked_checkpoints", null));
        assertEquals("9", PlatformPrefs.getString("launchCount", null));
        assertEquals("true", PlatformPrefs.getString("shouldConnectGPGS", null));
    }
}
