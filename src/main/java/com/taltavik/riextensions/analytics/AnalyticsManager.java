/*
 * Sends game events to Flurry and Firebase Analytics through static methods and collects device
 * request parameters in the background. init must run first: it requires a flurry_key in
 * AppState.config, builds Flurry with consent taken from collectionEnabled, gets the Firebase
 * instance and starts fetchRequestParams. logEvent, logLaunchEvent and logPaymentEvent all use one
 * static parameter map and clear it at the start of each call.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnalyticsManager {
    //Variables
    private static Map<String, String> eventParams = new HashMap<String, String>();
    /**
     * Stays null when init returns early because flurry_key is missing; the Firebase step in
     * logEvent then fails inside its own catch.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    public static List<List<NameValuePair>> requestParamLists = new ArrayList<List<NameValuePair>>();
    public static List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
    public static String analyticsUrl = "http://games.example/analytics/gameanalytics.php";
    /**
     * Only init reads this, so setCollectionEnabled must be called before init to change the
     * consent, the session start and Firebase collection.
     */
    public static boolean collectionEnabled =  true;

    //Methods
    public static void init() {
        Logger.log("Analytics Manager init");

        // With no key, neither Flurry nor Firebase is set up and no request parameters are
        // fetched.
        if (AppState.config.get("flurry_key") == null) {
            Logger.log("flurry not found");
            return;
        }
        try {

            firebaseAnalytics = FirebaseAnalytics.getInstance((Context) AppState.activity);
            Logger.log("FIreBase  " + firebaseAnalytics.hashCode());

            String consentString = "iabString";
            Map<String, String> userProfileMap = new HashMap<>();
            userProfileMap.put("IAB", consentString);

            FlurryConsent consent = new FlurryConsent(collectionEnabled, userProfileMap);

            new FlurryAgent.Builder().withLogEnabled(true)
                    .withConsent(consent)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build((Context) AppState.activity, (String) AppState.config.get("flurry_key"));

            // With collection off, no Flurry session is started and Firebase collection is
            // switched off.
            if (collectionEnabled) {
                startSession();
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
            fetchRequestParams();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCollectionEnabled(boolean isEnabled) {
        collectionEnabled = isEnabled;
    }

    /**
     * Runs on a new thread, splits the query string into name/value pairs and appends them to
     * requestParams; nothing here clears the list, so each call adds another set.
     */
    public static void fetchRequestParams() {
        Runnable asyncGet = new Runnable() {
            @Override
            public void run() {
                KeyValueDictionary dict = Utility.buildParams();
                AnalyticsManager.trackScreen((String) dict.get("deviceUID"));
                String query = Utility.buildQueryString(dict);
                String[] split = query.split("&");
                Logger.log("requestParameters:  (count: " + split.length + ")");
                for (int k = 0; k < split.length; k++) {
                    if (split[k].contains("=")) {
                        // Only the first two pieces are kept: "a=b=c" gives ("a","b"), and "a="
                        // splits into one piece and is skipped.
                        String[] keyValue = split[k].split("=");
                        if (keyValue.length >= 2) {
                            requestParams.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
                            Logger.log(keyValue[0] + " ==> " + keyValue[1]);
                        }
                    }
                }
            }
        };
        (new Thread(asyncGet)).start();
    }

    public static void startSession() {
        Logger.log("Analytics Manager startSession");
        try {
            FlurryAgent.onStartSession((Context) AppState.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void endSession() {
        Logger.log("Analytics Manager endSession");
        try {
            FlurryAgent.onEndSession((Context) AppState.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackScreen(String deviceUID) {
    }


    /**
     * Adds launchCount, first creating a dictionary if params is null, and passes false for timed
     * to logEvent whatever value was given.
     */
    public static void logLaunchEvent(String eventString, KeyValueDictionary params, boolean timed) {
        try {
        if(params == null){
            params = new KeyValueDictionary();
        }
        params.put("launchCount", AppState.launchCount);
        logEvent(eventString, params, false);
        }catch (Exception e) {
            Logger.log("Error logging Event");
        }

    }

    /**
     * receipt is cast to Intent; any other type throws ClassCastException, which is caught and
     * logged.
     */
    public static void logPaymentEvent(int currencyAmount, Object receipt, KeyValueDictionary params) {
        Logger.log("Analytics Manager log PaymentEvent");
        eventParams.clear();
        if (params != null) {
            Object[] keys = params.keys();
            // More than 10 keys only triggers a warning event; every key is still put in the map.
            if (keys.length > 10) {
                Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
                logEvent("argument OverFlow purchase analytics", null, false);
            }
            for (int i = 0; i < keys.length; i++) {
                eventParams.put(keys[i].toString(), params.get(keys[i]).toString());
                Logger.log(keys[i] + " --> " + params.get(keys[i]));
            }
        }
        try {
            FlurryAgent.logPayment(currencyAmount, (Intent) receipt, eventParams);

        } catch (Exception e) {
            Logger.log("Error logging payment Event");
        }
    }

    /**
     * The same parameters go to Flurry as strings and to Firebase as a Bundle; a Firebase failure
     * is caught separately and does not undo the Flurry call.
     */
    public static void logEvent(String s, KeyValueDictionary params, boolean timed) {
        Logger.log("Analytics Manager logEvent:" + s);
        eventParams.clear();
        if (params != null) {
            Object[] keys = params.keys();
            if (keys.length > 10) {
                Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
                logEvent("argument OverFlow " + s, null, false);
            }
            for (int i = 0; i < keys.length; i++) {
                eventParams.put(keys[i].toString(), params.get(keys[i]).toString());
                Logger.log(keys[i] + " --> " + params.get(keys[i]));
            }
        }


        try {
            FlurryAgent.logEvent(s, eventParams, timed);
            Bundle bundle = new Bundle();
            // params may be null, so keys fall back to an empty array and the bundle stays empty.
            Object[] keys = params != null ? params.keys() : new Object[0];
            try {

                Logger.log("FB Event ===>" + s.replaceAll("\\s+", "_"));
                for (int i = 0; i < keys.length; i++) {

                    Logger.log("key ===>" + ("" + keys[i]).replaceAll("\\s+", "_") + " \n value ===> " +
                            ("" + params.get(keys[i])).replaceAll("\\s+", "_"));
                    // Each run of whitespace in keys and values becomes one underscore, so "level
                    // name" becomes "level_name"; the event name s is passed to Firebase
                    // unchanged.
                    bundle.putString(("" + keys[i]).replaceAll("\\s+", "_"), ("" +
                            params.get(keys[i])).replaceAll("\\s+", "_"));
                }
                firebaseAnalytics.logEvent(s, bundle);
            } catch (Exception e) {
                Logger.log("Error Logging FireBaseEvent");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
