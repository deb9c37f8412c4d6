/*
 * Holds one dialog button's label and its action list, parsed from JSON. execute runs those
 * actions through PushMessageManager.doActions on a new background thread, passing false.
 */
package com.taltavik.riextensions.ui.dialog;

import com.taltavik.riextensions.pushmessage.PushMessageManager;

import org.json.JSONArray;
import org.json.JSONObject;

class DialogButton {
    JSONArray actions;
    String text;

    DialogButton(JSONObject json) {
        try {
            this.text = json.getString("text");
            this.actions = json.getJSONArray("actions");
        } catch (Throwable throwable) {
            // A missing "text" or "actions" key raises JSONException, which escapes unchanged to
            // the caller.
            throw rethrow(throwable);
        }
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushMessageManager.doActions(actions, false);
            }
        }).start();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
