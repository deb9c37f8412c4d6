/*
 * Checks DialogManager's launch counting and its button dialog. consumeLaunch lowers a dialog's
 * remaining launch count, saves the result and reports when nothing is left. showDialog passes the
 * pressed button's index to its listener and dismisses the dialog afterwards.
 */
package com.taltavik.riextensions.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.taltavik.riextensions.AppState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void lastLaunchIsAllowedThenExhausted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        JSONObject dialog = new JSONObject("{\"signature\":\"d\",\"maximum_launch_count\":\"1\"}");

        // The count is 1, so this launch is allowed (false) and the saved copy drops to 0.
        assertFalse(DialogManager.consumeLaunch(dialog, true));
        JSONObject saved = new JSONObject(DialogManager.getSavedDialog());
        assertEquals(0, saved.getInt("maximum_launch_count"));
        // With the saved count at 0, the next call reports the dialog as exhausted (true).
        assertTrue(DialogManager.consumeLaunch(saved, true));
    }

    @Test
    public void buttonDialogTellsItsListenerWhichButton() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        final List<String> answers = new ArrayList<>();
        // Dialog ID 7 with buttons Yes and No and no actions; the listener records each answer as
        // "dialogId:option".
        DialogManager.showDialog(7, "Cloud Sync", "Switch?", new String[]{"Yes", "No"}, null, new DialogListener() {
            @Override
            public void onOptions(int dialogId, int option, Runnable[] actions) {
                answers.add(dialogId + ":" + option);
            }
        });

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Buttons take their index as view ID, so view 1 is No.
        View no = dialog.findViewById(1);
        no.performClick();
        assertEquals("[7:1]", answers.toString());
        // The dialog closes later than the click, so the test waits and idles the main looper
        // before checking that it is gone.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
