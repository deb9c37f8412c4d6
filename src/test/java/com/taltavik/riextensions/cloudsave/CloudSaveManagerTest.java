/*
 * Saves game preferences through one CloudSaveManager and reads them back through a second one
 * after the local preferences have been wiped. The managers run with GamesClient connected and
 * with the snapshot named by the preferredSnapshot preference.
 */
package com.taltavik.riextensions.cloudsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveManagerTest {

    @Test
    public void savedPreferencesComeBackFromTheCloud() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        AppState.listeners = new ArrayList<>();
        AppState.launchCount = 1;
        GamesClient.init();
        // The test expects connect() to return 1 before any cloud save is attempted.
        assertEquals(1, GamesClient.connect());
        // The gameKVStorage name recorded here is the snapshot both managers then load and save.
        Utility.savePref("preferredSnapshot", "gameKVStorage");
        // commit() writes synchronously, so level 12 is already in the com.taltavik.game file when
        // save() reads it.
        activity.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE).edit().putString("level", "12").commit();

        CloudSaveManager writer = new CloudSaveManager();
        assertTrue(writer.initialize());
        // The writer loads the snapshot before saving, in the same initialize, load, save order a
        // session follows.
        assertTrue(writer.load());
        assertTrue(writer.save());

        // After this clear, the value 12 can only reach the reader from the saved snapshot.
        activity.getSharedPreferences("com.taltavik.game", Context.MODE_PRIVATE).edit().clear().commit();
        CloudSaveManager reader = new CloudSaveManager();
        assertTrue(reader.initialize());
        assertTrue(reader.load());
        Map<String, String> data = reader.getSnapshots();
        assertEquals("12", data.get("level"));
    }
}
