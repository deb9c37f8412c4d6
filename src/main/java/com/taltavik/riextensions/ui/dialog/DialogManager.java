/*
 * Builds and shows notification dialogs from JSON. onNewDialog saves a sticky notification in
 * shared preferences under "dialog", unless one with the same signature is already there. It then
 * starts a thread that calls processNotifications("dialog"). processNotifications asks
 * PushMessageManager to resolve that key into JSON and starts a dialog thread. That thread waits
 * the given delay and calls showFromJson, which turns the title, body and buttons into labels plus
 * a listener and posts a DialogBox to the UI thread. The static dialogThread is shared, so a newer
 * notification cancels an older one that is still pending.
 */
package com.taltavik.riextensions.ui.dialog;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.ui.dialog.box.DialogBox;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogManager {
    /**
     * Reassigned on each processNotifications run; only the latest dialog thread is tracked.
     */
    public static Thread dialogThread; // Used to execute the Dialog Box in separate thread


    public static void showFromJson(JSONObject json) {
        logMessage("startURLOnUIThread(" + json + ")");
        // Each lookup fails on its own, so a missing "title" or "body" just keeps its default.
        String title = "Rendered Ideas";
        String message = "";
        try {
            title = json.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            message = json.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray buttons;
        DialogButton[] dialogButtons = null;

            try {
                buttons = json.getJSONArray("buttons");
                // Entries are parsed one by one, so one entry that fails to parse does not stop
                // the others.
                dialogButtons = new DialogButton[buttons.length()];
                for (int i = 0; i < buttons.length(); i++) {
                    try {
                        dialogButtons[i] = new DialogButton(buttons.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) { // To prevent crashing when nothing is specified
                // Without a "buttons" array, a single OK button is used whose one action is a
                // dismiss on the UI thread.
                e.printStackTrace();
                try {
                    dialogButtons = new DialogButton[]{
                            new DialogButton(new JSONObject("" +
                                    "{" +
                                    "\"text\": \"OK\"," +
                                    "\"actions\": [" +
                                    "{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))
                    };
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        // Labels keep the button order, so the index the dialog reports maps straight back to a
        // DialogButton.
        final String[] labels = new String[dialogButtons.length];

        for (int i = 0; i < dialogButtons.length; i++) {
            labels[i] = dialogButtons[i].text;
        }

        final DialogButton[] finalDialogButtons = dialogButtons;
        DialogListener listener = new DialogListener() {
            @Override
            public void onOptions(int dialogId,int which, Runnable[] actions){
                    // dialogId and the Runnable array are ignored; tapping the second label gives
                    // which = 1 and runs finalDialogButtons[1]'s actions.
                    finalDialogButtons[which].execute();
            }
        };

        // Passes -1 as the id and no Runnables, so every click reaches only the listener above.
        showDialogWithFlag(-1,title,message,labels,null,listener,false);
    }

    public static void logMessage(String str) {
        Logger.log("DialogBoxManager >>> " + str);
    }

    /**
     * @param json - new dialog box info
     *
     * <p>
     *     Will check if the sticky type of notification is received at any instance and if the same dialog is not
     *     already saved then it will save this object to local memory.
     *     After that start the thread which will handle the objects saved in the memory
     * </p>
     *
     */
    public static void onNewDialog(JSONObject json) {


        logMessage("receivedNewDialog(" + json + ")");

        try {
            String type = json.getString("notification_type") ;
            switch (type){
                case "STICKY":
                    // In the background the push service is used instead; it also extends
                    // ContextWrapper, so it fits the same variable.
                    ContextWrapper c = (ContextWrapper)AppState.context;
                    logMessage("isAppInForeground : "+AppState.isInForeground);
                    if(!AppState.isInForeground)
                        c = PushMessagingService.getInstance();

                    SharedPreferences sp = null;
                    int count = 0;
                    // Runs at most six tries, with count 0 through 5. Each failure waits 2000 ms
                    // and switches to AppState.context, so the worst case waits about 12 seconds.
                    do{
                        try {
                            sp = c.getSharedPreferences("com.taltavik.extension", 0);
                        }catch (Exception e){
                            e.printStackTrace();
                            Utility.sleep(2000);
                            c = (ContextWrapper) AppState.context;
                        }
                        count++;
                    }while (sp == null && count <=5);

                    try {

                        JSONObject dialogInfo = null;

                        // A saved dialog with a different signature has its actions cleared and is
                        // replaced. One with the same signature is kept, so a repeat of the same
                        // notification leaves the saved copy untouched.
                        if (sp.contains("dialog")) {
                            dialogInfo = new JSONObject(sp.getString("dialog", null));
                            if (!dialogInfo.getString("signature").equals(json.getString("signature"))) {
                                PushMessageManager.clearNotificationActions(dialogInfo);
                                dialogInfo = null;
                            }

                        }

                        if (dialogInfo == null){
                            // commit writes synchronously, so the value is stored before the
                            // resolver thread below starts.
                            sp.edit().putString("dialog",json.toString()).commit();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    break;
                // Non-sticky notifications store nothing but still reach the resolver thread.
                case "NON-STICKY":

                    break;
            }

            // Resolution runs on its own thread, so the caller, such as the messaging service,
            // returns without waiting.
            Thread resolverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        processNotifications("dialog");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            resolverThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showDialogWithFlag(final int dialogId,final String title,final String text,final String[] strings,final Runnable[] actions,final DialogListener callback,boolean flag) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown inside the posted Runnable, because a Dialog must
                // be created and shown on the UI thread.
                DialogBox dialogBox = new DialogBox(dialogId, title, text, strings, actions, callback);

                dialogBox.show();
            }
        });
    }

    public static void showDialog(final int dialogId,final String title,final String text,final String[] strings,final Runnable[] actions,final DialogListener callback) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogBox dialogBox = new DialogBox(dialogId, title, text, strings, actions, callback);
                dialogBox.show();
            }
        });
    }

    public static String getSavedDialog() {
        // Returns the saved dialog JSON string, or null when none is stored.
        return Utility.loadString("dialog", null);
    }


    /**
     *
     * @param json - object containing data for dialog box
     *
     */
    public static void processNotifications(String json) {
        logMessage("processNotifications("+json+")");
        String str = null;
        JSONObject notificationToPrecess = null;
        try {

            // Resolves the key into a JSON string. A parse failure leaves notificationToPrecess
            // null, and the method then returns before any thread starts.
            str = PushMessageManager.resolveNotification(json);
            logMessage("String to be Processed : "+str);
            notificationToPrecess = new JSONObject(str);
            logMessage("notificationToPrecess : "+notificationToPrecess);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try{

            if(notificationToPrecess == null){
                return;
            }

            // Interrupting the earlier thread cancels its pending dialog, so only the newest
            // notification appears.
            if(dialogThread != null && dialogThread.isAlive()){
                dialogThread.interrupt();
            }

            final JSONObject current = notificationToPrecess;

            dialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Executes the client code after a delay
                    try{
                        // "delay" is parsed as milliseconds; a missing or non-numeric value skips
                        // the wait. An interrupt means a newer dialog replaced this one.
                        Thread.sleep(Integer.parseInt(current.getString("delay")));
                    }catch (InterruptedException e){
                        return;
                    }catch (Exception e){

                    }

                    try {
                        // Runs after the delay, or right away when the delay could not be read.
                        showFromJson(current);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            dialogThread.start();



        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /** Returns true when the notification has no launches left; optionally uses up one launch and saves it
     *
     */

    public static boolean consumeLaunch(JSONObject json, boolean useLaunch){
        // The flag starts true, so a missing or non-numeric count reports the notification as used
        // up.
        boolean flag = true;
        try {
            int maxLau = Integer.parseInt(json.getString("maximum_launch_count"));
            if(useLaunch == true){
                // The result uses the value read before the decrement. With a count of 1 and
                // useLaunch true, 0 is saved and false is returned; a count of 0 returns true.
                json.put("maximum_launch_count",maxLau - 1);
                Utility.savePref("dialog",json.toString());
            }
            flag = !(maxLau > 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

}
