/*
 * Runs notifications whose JSON "actions" array doAction dispatches by each action's "type":
 * dialogs, URL hits, app exit, reward events, promo animations and sounds. init connects Firebase
 * on the UI thread, starts a background fetch of the "notification" and "dialog" entries in
 * AppState.adOrders, and builds the SoundPool that sound actions use. A received notification is
 * stored in SharedPreferences under "notification" if STICKY, and its actions are preloaded.
 * processNotifications then checks the stored copy's launch count and expiry and runs the actions
 * after an optional delay. Receiving and processing share the static notificationThread, and each
 * interrupts a still-running earlier thread before starting its own.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers the pre-Lollipop SoundPool constructor used in init, which the platform marks deprecated.
 */
@SuppressWarnings("deprecation")
public class PushMessageManager {
    /**
     * Set by fetchServerNotifications to record whether the last server entry it accepted was a
     * dialog (true) or a notification (false).
     */
    public static boolean isDialog = false;
    public static PushListener pushListener = null;
    /**
     * When set, an "exit" action calls onExit on the UI thread instead of finishing the Activity
     * held in AppState.context.
     */
    public static ExitListener exitListener = null;
    /**
     * Holds the latest preload or processing thread so that a newer notification can interrupt one
     * that is still sleeping through its delay.
     */
    public static Thread notificationThread = null;
    /**
     * REWARD actions do nothing while this is null.
     */
    private static RewardEventSender rewardSender = null;

    /**
     * Created only in init, so sound actions fail until init has run; that failure is caught and
     * printed in doAction.
     */
    private static SoundPool soundPool;
    /**
     * Maps a sound file name to the SoundPool id returned when the file was preloaded, so the
     * later play step can find it.
     */
    private static HashMap<String, Integer> soundIds;

    /**
     * Call once at startup. The Firebase connection is posted to the UI thread and the server
     * fetch runs on its own thread, so neither has finished when this returns.
     */
    public static void init() {
        try {
            connectFirebase();
            //Get notifications
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks for as long as ad orders are missing, which is why it runs off
                        // the calling thread.
                        fetchServerNotifications();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            //Initialize sound
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Both branches allow up to 10 sounds at once; the older constructor also plays on
                // the music stream with a quality value of 1.
                soundPool = new SoundPool.Builder().setMaxStreams(10).build();
            }
            else {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
            }
            soundIds = new HashMap<String, Integer>();

        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Passed straight to FCM, which generates a token by itself only while auto-init is enabled.
     */
    public static void setAutoInit(boolean isEnabled){
        FirebaseMessaging.getInstance().setAutoInitEnabled(isEnabled);
    }

    public static void log(String s) {
        Logger.log("PushMessageManager >>> " + s);
    }
    /**
     * A NoClassDefFoundError is caught here, so an app built without the Firebase library keeps
     * running with push disabled.
     */
    private static void connectFirebase() {
        //Firebase is initialised on the UI thread.
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log("Connecting to FCM");
                    //connect to fcm
                    FirebaseApp.initializeApp((Context) AppState.context);
                    // The token is fetched and logged on a separate thread, keeping that call off
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("Token obtained : " + getToken());
                        }
                    }).start();
                }
                catch (NoClassDefFoundError e) {
                    Logger.log("Firebase is not implemented for this project");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The token can be null if FCM has not generated one yet.
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }


    /**
     * The subscription completes asynchronously, and its result is not checked.
     */
    public static void subscribeToTopic(String topic) {
        Logger.log("Subscribing to topic : " + topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Each action is run on its own, so a malformed entry is printed and skipped and the remaining
     * actions still run.
     */
    public static void doActions(JSONArray actions, boolean isPreLoad) {
        log("doActions("+actions+")");

        for (int i = 0; i < actions.length(); i++) {
            try {
                doAction(actions.getJSONObject(i), isPreLoad);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * isPreLoad true is the first pass at receive time: dialogs are skipped, promo animations
     * registered and sounds loaded. false is the later pass, where dialogs are shown and sounds
     * played. url, exit and REWARD actions ignore isPreLoad and run in both passes.
     */
    public static void doAction(final JSONObject action, boolean isPreLoad) {
        log("doAction("+action+")");
        boolean isUIThread = false;

        try {
            // "thread" matters only for url actions; a missing or unreadable value means off the
            // UI thread.
            if (action.has("thread"))
                isUIThread = action.getString("thread").equals("ui");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An action without a "type" keeps this default and ends in the unknown-type branch.
        String actionType = "Unknown";
        try{
            actionType = action.getString("type");
        }
        catch (JSONException e){e.printStackTrace();}

        if (actionType.equals("dialogbox")) {
            //If PreLoad is true we dont show dialog
            if(!isPreLoad){
                try {DialogManager.showFromJson(action.getJSONObject("dialogbox"));}
                catch (JSONException e){e.printStackTrace();}
            }

        }
        else if (actionType.equals("url")) {
            // Off the main thread, startURL sends a POST request instead of opening the URL. So
            // "thread":"ui" opens a browser intent, and any other value just hits the URL.
            if (isUIThread){
                try { startURLOnUIThread(action.getString("url"));}
                catch (JSONException e){e.printStackTrace();}
            }
            else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {startURL(action.getString("url"));}
                        catch (JSONException e){e.printStackTrace();}
                    }
                }).start();
            }
        }

        else if(actionType.equals("exit")){

            //Run exit on UI Tread
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        log("inside exit");
                        if(exitListener != null) {
                            log("ExitListener NOT NULL");
                            exitListener.onExit();
                        }
                        else {
                            log("ExitListener NULL");
                            ((Activity) AppState.context).finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else if(actionType.equals("REWARD")){
            log("Rewarding user !!!");
          if(rewardSender != null){
              try {
                  log("Sending event !!!");
                  rewardSender.send(action.getString("url"));
              }
              catch (JSONException e){e.printStackTrace();}
          }
        }
        else if(actionType.equals("promo_anim")){
            if(isPreLoad){
                try {PromoAnimationManager.register(action, true);}
                catch (Exception e){e.printStackTrace();}
            }
        }
        else if(actionType.equals("sound")){

            try {
                String fileName = action.getString("file");

                if(isPreLoad){
                    // Sound files are read from the same directory that promo animations use, and
                    // the id is stored under the bare file name for the play step.
                    String fullFilePath = PromoAnimationManager.getDirPath("promoAnim") + "/" +fileName;
                    soundIds.put(fileName, soundPool.load(fullFilePath, 1));
                }
                else {
                    // Plays at full volume on both channels with priority 1, no looping and normal
                    // rate. A file that was never preloaded gives a null id, whose unboxing
                    // throws; that is caught below.
                    soundPool.play(soundIds.get(fileName), 1,1,1,0,1);
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
        else {
            log("Unknown action type : "+actionType);
            // Even an unrecognised action tells the promo animation listener it is complete.
            PromoAnimationManager.listener.onComplete();
        }

    }

    /**
     * Because the runnable runs on the main thread, startURL opens the URL in a browser instead of
     * posting to it.
     */
    public static void startURLOnUIThread(final String url) {
        log("startURLOnUIThread("+url+")");
        Utility.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        startURL(url);
                    }
                }
        );
    }

    public static void startURL(String value) {
        log("startURL("+value+")");
        if(Utility.isMainThread()) {
            Utility.openUrlIntent(value);
        }
        else
            Utility.sendHttpRequest(value, null, "POST");
    }

    /**
     * Returns null when no sticky notification has been saved.
     */
    public static String getStoredNotification() {
        return Utility.loadString("notification", null);
    }

    public static String resolveNotification(String notification) {
        /**'dialog' resolves the saved dialog; anything else resolves the notification stored in SharedPreferences. The passed string is returned if nothing usable is stored.*/
        String notificationString = ("dialog".equalsIgnoreCase(notification)) ? DialogManager.getSavedDialog() : getStoredNotification();

        boolean isDialog = ("dialog".equalsIgnoreCase(notification));

        if(notificationString != null) {
          JSONObject notificationJson;

            try {notificationJson= new JSONObject(notificationString);}
            catch (JSONException e){e.printStackTrace();return notification;}

           // Each resolve uses up one launch. For a notification, isLaunchLimitReached saves the
           // decremented count, so a stored count of 1 still passes now, is saved as 0, and fails
           // on the next resolve.
           boolean limitReached = (isDialog) ? DialogManager.consumeLaunch(notificationJson, true) : isLaunchLimitReached(notificationJson, true);
            // With true, an expired notification has its promo animations unregistered and its
            // stored copy removed.
            boolean expired = isExpired(notificationJson, true);

            // If the stored notification is exhausted, expired or unparseable, the original
            // argument string is returned unchanged, and processNotifications then tries to parse
            // that string itself.
            if(!limitReached && !expired){
                notification = notificationJson.toString();
            }
        }
        return notification;
    }

    /**
     * Promo animations are unregistered before the stored copy is removed. If "actions" is
     * missing, the exception skips removePref and the stored copy stays.
     */
    public static void clearNotificationActions(JSONObject notification) {
        try {
            JSONArray actions = notification.getJSONArray("actions");
            for(int i=0; i<actions.length(); i++){
                runPromoAnim(actions.getJSONObject(i));
            }
            Utility.removePref("notification");
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Only promo_anim actions are unregistered; other types, or an action without a type, leave
     * nothing to undo.
     */
    private static void runPromoAnim(JSONObject action) {

        try{
            if(action.getString("type").equals("promo_anim"))
                PromoAnimationManager.unregister(action);
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * A null argument processes the stored notification and "dialog" processes the saved dialog.
     * Any other string is used as the notification itself if nothing usable is stored.
     */
    public static void processNotifications(String notificationString) {
        log("processNotifications("+notificationString+")");

        final JSONObject notification;

        //resolve notification as per need.
        try {
            notificationString = resolveNotification(notificationString);
            log("String to be Processed : "+notificationString);
            // An unparseable result ends processing here, before any thread is started.
            notification = new JSONObject(notificationString);
            log("notificationToPrecess : "+notification);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            //Since there can be only one notification at a time. Stop the thread and start again.
            if (notificationThread != null && notificationThread.isAlive())
                notificationThread.interrupt();

            // Replacing the field after the interrupt leaves only the newest notification able to
            // reach its actions.
            notificationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //--Delay
                        try {
                            // "delay" is in milliseconds. A missing or non-numeric delay is
                            // ignored, and the actions run at once. An interrupt means a newer
                            // notification replaced this one.
                            Thread.sleep(Integer.parseInt(notification.getString("delay")));
                        }catch (InterruptedException e){
                            return;
                        }catch (Exception e){};

                        //------------Actions--------------
                        final JSONArray actions = notification.getJSONArray("actions");
                        doActions(actions, false);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            notificationThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument reads the stored notification instead. The literal string "null" comes back
     * when nothing is stored, the JSON cannot be parsed or "signature" is missing.
     */
    public static String getSignature(String notificationString) {
        String signature = "null";
        try {
            JSONObject notificationJson = null;
            if(notificationString == null){
                String isContainsNotification = getStoredNotification();
                if(isContainsNotification != null)
                    notificationJson = new JSONObject(isContainsNotification);
                else return signature;
            }
            else
                notificationJson = new JSONObject(notificationString);

            signature = notificationJson.getString("signature");
        }
        catch (Exception e) {e.printStackTrace();}
        return signature;
    }

    /**
     * Collects a message for every failed check and accepts the notification only when none was
     * added. An exception ends the checks early, and messages added before it still count.
     */
    public static boolean isValidNotification(JSONObject notification) {
        String error = "";

        try{
            if(!notification.has("signature"))
                error+="signature key is missing.\n";
            // Launch count and expiry are required together because resolveNotification checks
            // both.
            if(!notification.has("maximum_launch_count") || !notification.has("expire_on_time"))
                error+="maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            if(!notification.has("notification_type"))
                error+="notification_type key is missing.\n";
            if(notification.has("target_packageName")){
                // A notification addressed to another package is rejected, while one without
                // "target_packageName" applies to any package.
                if(!notification.getString("target_packageName").equals(Utility.getPackageName2()))
                    error+="This notification belongs to client "+notification.getString("target_packageName")+" This client is "+Utility.getPackageName2();
            }
            if(notification.has("minimum_appVersionName")){
                // Rejected when Utility.compareVersion returns a positive value for the minimum;
                // the maximum check below rejects on a negative value.
                if(Utility.compareVersion(notification.getString("minimum_appVersionName"))>0)
                    error+="This notification will support on minimum appVersion of "+notification.getString("minimum_appVersionName");
            }
            if(notification.has("maximum_appVersionName")){
                if(Utility.compareVersion(notification.getString("maximum_appVersionName"))<0)
                    error+="This notification will support on maximum appVersion of "+notification.getString("maximum_appVersionName");
            }

        }catch (Exception e) {e.printStackTrace();}

        if(error.length()>0)
            log("******************************Notification has following problems******************************************* : \n"+error);

        return error.equals("");
    }

    /**
     * STICKY notifications are stored before preloading; NON-STICKY and any other type are only
     * preloaded and processed.
     */
    public static void receivedNewNotification(final JSONObject notification) {
        log("receivedNewNotification("+notification+")");

        try {
            String notification_type = notification.getString("notification_type");

            //Sticky notifications are ALWAYS SAVED to SharedPreferences
            if(notification_type.equals("STICKY")){
                ContextWrapper context = (ContextWrapper) AppState.context;

                log("isAppInForeground : "+AppState.isInForeground);
                // In the background the push service is used as the context for reading
                // preferences.
                if(AppState.isInForeground == false)
                    context = PushMessagingService.getInstance();

                SharedPreferences prefs = null;
                // Tries up to six times, waiting two seconds after each failure and switching to
                // AppState.context for the next try.
                for(int attempts = 0; (prefs == null && attempts <= 5); attempts ++){
                    try{
                        prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Utility.sleep(2000);
                        context =(ContextWrapper) AppState.context;
                    }
                }

                JSONObject oldNotification = null;
                try {
                    // A notification with the same signature as the stored one keeps the stored
                    // copy and its used launches. If 3 launches were allowed and one was used, a
                    // repeat push with 3 leaves the stored count at 2.
                    if(prefs.contains("notification")) {
                        oldNotification = new JSONObject(prefs.getString("notification", null));
                        boolean isFresh = oldNotification.getString("signature").equals(notification.getString("signature"));
                        if(!isFresh){
                            clearNotificationActions(oldNotification);
                            oldNotification = null;
                        }
                    }

                    // commit writes synchronously, so the later processNotifications(null) on the
                    // preload thread reads the new copy.
                    if(oldNotification == null)
                        prefs.edit().putString("notification", notification.toString()).commit();
                } catch (Exception e) {e.printStackTrace();}
            }
            else if(notification_type.equals("NON-STICKY"))
            {

            }

            // An earlier notification still waiting out its delay is cancelled before this one
            // takes the shared thread field. Preloading happens here (isPreLoad true), and
            // processNotifications later runs the actions for real.
            if (notificationThread != null && notificationThread.isAlive())
                notificationThread.interrupt();
            // Preloading runs off the calling thread because sound loading and promo registration
            // happen here.
            notificationThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        doActions(notification.getJSONArray("actions"), true);
                        //Process only if app is in foreground.
                        if(AppState.isInForeground)
                            processNotifications(null);
                    } catch (Exception e) {e.printStackTrace();}
                }
            });
            notificationThread.start();


        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Polls once a second, up to 10000 times, for ad orders to arrive. Both the notification and
     * the dialog entry are handled when present.
     */
    public static void fetchServerNotifications() {
        try {
            //Wait for ad orders to be downloaded
            int waitTime =  10000;
            while (AppState.adOrders == null && waitTime > 0) {
                waitTime -= 1;
                Utility.sleep(1000);
            }
            // Execution carries on after this log, so a null adOrders makes the next has() call
            // throw; that throwable reaches the catch below.
            if(AppState.adOrders == null){
                log("Failed to get ad orders from server");
                //TODO: Handle failure
            }


            // Server notifications go through the same receive path as pushed ones, but only after
            // passing validation.
            if(AppState.adOrders.has("notification")) {
                JSONObject notification = AppState.adOrders.getJSONObject("notification");
                // still need to check for validity, as cached data may be of previous version
                boolean isValid = isValidNotification(notification);
                if (isValid) {
                    log("Received notification via SERVER");
                    isDialog = false;
                    receivedNewNotification(notification);
                }
            }

            if(AppState.adOrders.has("dialog")) {
                JSONObject notification = AppState.adOrders.getJSONObject("dialog");
                // still need to check for validity, as cached data may be of previous version
                boolean isValid = isValidNotification(notification);
                if (isValid) {
                    log("Received notification via SERVER");
                    isDialog = true;
                    // Dialogs are handed to DialogManager and skip the SharedPreferences and
                    // preload steps used for notifications.
                    DialogManager.onNewDialog(notification);
                }
            }

        }
        catch (Throwable t) {
            // Rethrows the throwable unchanged, so the thread started in init catches it and
            // prints it if it is an Exception.
            throw sneakyThrow(t);
        }
    }


    /**
     * expire_on_time is compared as epoch milliseconds. A missing or unparseable value counts as
     * expired and clears the actions even when clearNotification is false.
     */
    public static boolean isExpired(JSONObject object, boolean clearNotification) {
        boolean expired = false;
        try {
            long expireTime = Long.parseLong(object.getString("expire_on_time"));

            if (System.currentTimeMillis() > expireTime)
                expired = true;
            //Clear Notification Actions
            if(expired && clearNotification) {
                clearNotificationActions(object);
            }
        }
        catch (Exception e){
            e.printStackTrace();
            clearNotificationActions(object);
            expired = true;
        }
        return expired;
    }

    /**
     * Reads the count before decrementing, so the limit is reached only when the stored value is
     * already 0 or less. An unreadable count returns true. With decrementCounter, the new value is
     * saved as the stored notification whatever object was passed in.
     */
    public static boolean isLaunchLimitReached(JSONObject object, boolean decrementCounter) {
        boolean limitReached = true;
        try {
            int launchCount = Integer.parseInt(object.getString("maximum_launch_count"));
            if(decrementCounter) {
                //Decrement launch Count
                object.put("maximum_launch_count", launchCount - 1);
                Utility.savePref("notification", object.toString());
            }
            if(launchCount > 0)
                limitReached = false;
        }
        catch (Exception e){e.printStackTrace();}

        return limitReached;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" and satisfy the
        // compiler.
        throw (T) thrown;
    }
}
