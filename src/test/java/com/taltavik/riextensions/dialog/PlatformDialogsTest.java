/*
 * Drives the text input dialog the way a player would, through its field and its positive button,
 * and records what reaches the result listener. Each answer opens a new dialog under request 1001,
 * so the order of the recorded inputs follows the order of the answers.
 */
package com.taltavik.riextensions.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.riextensions.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformDialogsTest {

    /**
     * Each listener callback adds one "requestId:input" entry, so a single string comparison
     * checks both the request ID and the value that arrived.
     */
    private final List<String> inputs = new ArrayList<>();

    /**
     * Types into the latest dialog's field and presses OK; idling the main looper then runs any
     * listener work that was posted after the click.
     */
    private void answer(String typed) {
        PlatformDialogs.showInputDialog(1001, "Enter a Profile Name.");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        field.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void typedNameReachesTheListenerAndBlankIsNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.context = activity;
        PlatformDialogs.setListener(new PlatformDialogs.ResultListener() {
            @Override
            public void onInput(int requestId, String input) {
                inputs.add(requestId + ":" + input);
            }

            @Override
            public void onOptions(int requestId, int id, Runnable[] callbacks) {
            }
        });

        answer("Alice");
        // An input of only spaces reaches the listener as null, not as an empty string.
        answer("   ");
        assertEquals("[1001:Alice, 1001:null]", inputs.toString());
    }
}
