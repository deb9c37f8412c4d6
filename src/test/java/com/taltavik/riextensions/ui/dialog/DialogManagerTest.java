package com.taltavik.riextensions.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.taltavik.riextensions.AppState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void lastLaunchIsAllowedThenExhausted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        JSONObject dialog = new JSONObject("{\"signature\":\"d\",\"maximum_launch_count\":\"1\"}");

        assertFalse(DialogManager.consumeLaunch(dialog, true));
        JSONObject saved = new JSONObject(DialogManager.getSavedDialog());
        assertEquals(0, saved.getInt("maximum_launch_count"));
        assertTrue(DialogManager.consumeLaunch(saved, true));
    }
}
