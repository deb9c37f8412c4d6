/*
 * Central static hub that the host calls first to start the extension modules, and then calls for
 * each activity lifecycle event. initialize stores the host activity, context and id dictionary in
 * static fields and counts launches in preferences. It starts a first set of modules, then either
 * resolves the user's country on a worker thread or, when country and consent are already stored,
 * opens the session at once. Country resolution ends in onCountryResolved, which derives consent
 * from a fixed European country table, saves it and calls startSession. startSession fetches ad
 * orders on a worker thread and sets consent on the ad, push and analytics modules before
 * initializing them, while the on* methods relay each event to the shared listeners list.
 */
package com.taltavik.riextensions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.deeplink.DeepLinkManager;
import com.taltavik.riextensions.facebook.FacebookManager;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.social.InitHelper;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.notifications.NotificationCenter;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.cloudsave.CloudSaveUtils;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PrefsStorage;
import com.taltavik.riextensions.utilities.Utility;
import com.spaghetti.fast.utils.SdkHelper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppState implements CountryCallback {

    /**
     * Host activity, held as Object and cast to Activity or Context where it is used;
     * detectCountry and the dialog code need initialize to have set it first.
     */
    public static Object activity = null;

    public static Object context = null;
    /**
     * The id dictionary passed to initialize; onCountryResolved hands it on to startSession.
     */
    public static KeyValueDictionary config = null;
    public static int platform = -1;

    /**
     * Receivers of the relayed lifecycle events; initialize replaces it with an empty list, so
     * listeners added before initialize are dropped.
     */
    public static ArrayList<LifecycleListener> listeners = null;

    public static int timeoutMs = 6000;
    /**
     * Launches counted so far, including the current one, persisted as a string under the
     * preference key launchCount.
     */
    public static int launchCount;
    /**
     * False when the resolved country is found by isEuCountry; gates device registration, deep
     * links and the consent given to modules.
     */
    public static boolean userConsent;
    public static boolean exiting = false;
    /**
     * Written by the detection thread started in initialize and read by onCountryResolved.
     */
    public static String country;
    public static CountryCallback countryCallback;
    /**
     * Set true by onResume and false by onPause.
     */
    public static boolean isInForeground = false;
    // The ad server; a run may point it elsewhere with the system property "adServerUrl".
    public static String adServerUrl = System.getProperty("adServerUrl", "https://api.example/adManager/adapi2.php");
    /**
     * Parsed server reply from fetchServerFeedback; null before the first fetch, while a fetch is
     * running, or after a reply that is not JSON.
     */
    public static JSONObject adOrders;
    public static String savedState;


    /**
     * Must run before any other method here, because it sets activity, config and listeners.
     * Throws InvalidParameterException when idsDict is null, before any static field is assigned.
     */
    public static void initialize(Object activity, KeyValueDictionary idsDict, Object hostContext) {
        //Ensuring English locale
        Locale.setDefault(Locale.ENGLISH);

        //Setting useful variables
        if (idsDict == null) {
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        }

        Logger.log("IDS DICTIONARY==========================================================>");
        // Every key is logged together with its value.
        Object[] keys = idsDict.keys();

        for (int i = 0; i < keys.length; i++) {
            Logger.log(keys[i] + " ==> " + idsDict.get(keys[i]));
        }
        Logger.log("==========================================================================>");

        AppState.activity = activity;
        AppState.context = hostContext;
        AppState.config = idsDict;
        platform = Utility.randomInt();

        //Initializing useful stuff
        listeners = new ArrayList<>();
        // Clears the flag that onExit sets.
        exiting = false;
        // With nothing saved, the default "0" gives 1 on the first launch, then 2, 3 and so on; a
        // stored value that is not a number makes parseInt throw NumberFormatException.
        launchCount = Integer.parseInt(Utility.loadString("launchCount", "0"));
        launchCount++;
        Utility.savePref("launchCount", "" + launchCount);

        try {
            // Any failure while loading this class is swallowed, so initialization continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable t) {
        }


        //Calling instances settings initialization functions
        countryCallback = new AppState();
        // Runs before any country or consent is known.
        initModules(idsDict);
        // With prefetch true this only builds the request parameters and clears adOrders. No
        // request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchServerFeedback(true);
            }
        }).start();
        Logger.log("unknownCountry check chalu");
        // When no country has been stored, the saved consent is reset to NA so that it is decided
        // again after detection.
        if (Utility.loadString("unknownCountry","NA").equalsIgnoreCase("NA")){
            Utility.savePref("userConsent", "NA");
        }
        Logger.log("unknownCountry checked");
        //Country reference initialization
        if (launchCount == 1 || Utility.loadString("unknownCountry","NA").equalsIgnoreCase("NA") || Utility.loadString("userConsent","NA").equalsIgnoreCase("NA")) {
            Logger.log("country unknown ke andar");
            // Find country in background thread
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // detectCountry can block on network requests, so it runs here, off the
                    // calling thread.
                    country = detectCountry();
                    // Only a non-empty result marks the country as known; either way
                    // onCountryResolved then runs and starts the session.
                    if (country != null && !country.isEmpty()) {
                        Utility.savePref("unknownCountry", "true");
                    }else{
                        Utility.savePref("unknownCountry", "NA");
                    }
                    countryCallback.onCountryResolved();
                    Logger.log("Country Reached hereeee");
                }
            });
            thread.start();
        }else {
            Logger.log("country pata hai ke andar");
            // A missing preference reads as "true", so consent defaults to granted here.
            userConsent = Boolean.parseBoolean(Utility.loadString("userConsent", "true"));
            startSession(activity, idsDict);

        }
    }

    /**
     * Each module call is wrapped so that a module whose classes are absent throws
     * NoClassDefFoundError into a catch and the remaining modules still start. The AdManager setup
     * calls have no guard, so their failures propagate to initialize.
     */
    private static void initModules(KeyValueDictionary dict) {

        //Setup when app is launched.
        AdManager.setUp();
        AdManager.configureAdSlots();

        try {
            // Catches any Exception, unlike the NoClassDefFoundError guards below.
            Utility.refreshVoidedPurchasesUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Initiating prefs storage
        try {
            PrefsStorage.initStorage();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        //Initiating push messages
        try {
            PushMessageManager.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }


        try {
            InitHelper.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            IapManager.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }


        //Initiating game services
        try {
            GamesClient.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        // Initiating notifications
        try {
            // Missing keys become the text "null" through string concatenation; for example, an
            // absent mainActivityPackage is passed as "null".
            NotificationCenter.init("" + dict.get("applicationPackage"), "" + dict.get("mainActivityPackage"));

        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            CloudSaveUtils.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            PromoAnimationManager.initPromo();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void checkConnectivity() {
        if (!Utility.isNetworkConnected() && launchCount > 99999999 && !AdManager.isInterstitialDisabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The two-second wait runs on a new thread, so startSession returns
                        // without waiting for it.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    showNoInternetDialog();
                }
            }).start();
        } else {
            Logger.log("Internet is available");
        }
    }


    //Passes the user's consent to the ad, push message and analytics modules
    private static void applyConsent(boolean consent) {
        AdManager.setConsent(consent);
        PushMessageManager.setAutoInit(consent);
        AnalyticsManager.setCollectionEnabled(consent);
    }

    private static void showNoInternetDialog() {

        Utility.sleep(250);
        DialogManager.showDialogWithFlag(123, "No Internet Connection", "Please Connect to Internet or purchase anything in the store to play without internet.", new String[]{"Exit", "Try Again"}, null, new DialogListener() {
            @Override
            public void onOptions(int id, int option, Runnable[] rs) {
                // Option 0 finishes the host activity. Option 1 checks again and shows the dialog
                // anew while still offline, so it repeats until a connection is found or the user
                // exits.
                if (option == 0) {
                    ((Activity) activity).finish();

                } else if (option == 1) {
                    Logger.log("Try Again for net connectivity");
                    if (!Utility.isNetworkConnected()) {
                        showNoInternetDialog();
                    }

                }
            }
        }, false);
    }


    /**
     * isInForeground is set before the listener check, so the flag updates even when no listener
     * is registered.
     */
    public static void onPause(Object activity) {
        Logger.log("ExtensionManager#onPause()");

        //Ensuring English locale
        Locale.setDefault(Locale.ENGLISH);
        isInForeground = false;

        if (listeners == null || listeners.size() == 0) return;
        try {
            // The try encloses the whole loop, so a throwable from one listener skips the
            // listeners after it for this event.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPause(activity);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

    /**
     * Mirrors onPause: marks the app as in the foreground, then relays the event to listeners in
     * list order.
     */
    public static void onResume(Object activity) {
        Logger.log("ExtensionManager#onResume()");

        //Ensuring English locale
        Locale.setDefault(Locale.ENGLISH);
        isInForeground = true;

        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onResume(activity);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    public static void onExit(Object activity) {
        Logger.log("ExtensionManager#onExit()");
        // The exiting flag and the end of the analytics session are applied before the listener
        // check, so both happen even with no listeners.
        exiting = true;
        AnalyticsManager.endSession();

        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onExit(activity);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    /**
     * Relays the back key only; unlike onPause and onResume, it neither resets the locale nor
     * changes state.
     */
    public static void onBackKey(Object activity) {
        Logger.log("ExtensionManager#onBackKey()");
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onBackKey(activity);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }


    /**
     * data is the host's result intent, handed untyped to each listener.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final /*Intent*/Object data) {

        //Ensuring English locale
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void onStart() {
        Logger.log("ExtensionManager#onStart()");
        //Ensuring English locale
        Locale.setDefault(Locale.ENGLISH);

        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStart();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }


    /**
     * Unlike onStart, leaves the default locale as it is.
     */
    public static void onStop() {
        Logger.log("ExtensionManager#onStop()");
        if (listeners == null || listeners.size() == 0) return;
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStop();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Clears adOrders first, so it reads null until a fresh reply parses as JSON. With
     * prefetch false it sends a blocking HTTP request, so callers run it on a worker thread.
     */
    public static void fetchServerFeedback(boolean prefetch) {
        adOrders = null;
        Logger.log("getServerFeedback ke andar");
        // The same parameters feed both the request body and registerDevice.
        KeyValueDictionary dict = Utility.buildParams();
        Logger.log("getRequestParameters ke kya haalchaal" + dict);
        String parametersAs = Utility.buildQueryString(dict);
        Logger.log("parametersAs String" + parametersAs);
        if (prefetch) {
            Logger.log("getServerFeedback ke andar khatam");
            return;
        }
        // Blocking POST of the query string to adServerUrl.
        String response = Utility.sendHttpRequest(adServerUrl, parametersAs, "POST");
        Logger.log("getServerFeedback Server Response " + response);
        // Device registration happens only with consent, and only after the server reply has
        // arrived.
        if (userConsent) {
            registerDevice(dict);
        }
        try {
            // A reply that is not valid JSON leaves adOrders null and skips
            // getInstalledApps.
            adOrders = new JSONObject(response);
            Utility.getInstalledApps();
        } catch (Exception e) {
            Logger.log("getServerFeedback Server Response exception");
            e.printStackTrace();
        }

    }


    /**
     * Reports the deviceUID parameter through trackScreen; the value is cast to String, so a value
     * of another type throws ClassCastException.
     */
    private static void registerDevice(KeyValueDictionary dict) {
        AnalyticsManager.trackScreen((String) dict.get("deviceUID"));
    }

    /**
     * Tries three sources in order and returns the first non-empty answer in upper case: the
     * network operator's country ISO code (for example "de" becomes "DE"), then a POST to the
     * country service, then reverse geocoding of the last known location. It makes blocking calls,
     * so callers run it off the UI thread. It returns null when no location permission is granted.
     */
    @SuppressLint("MissingPermission")
    public static String detectCountry() {

        Location location = null;
        String countryName = null;
        Logger.log("Country name after initializatioon" + countryName);

        TelephonyManager tm = (TelephonyManager) ((Context) activity).getSystemService(android.content.Context.TELEPHONY_SERVICE);

        if (tm != null) {
            countryName = tm.getNetworkCountryIso();
            Logger.log("Country name recieved" + countryName);
            Logger.log("Country check" + countryName.isEmpty());
            if (countryName != null && !countryName.isEmpty()) {
                return countryName.toUpperCase();
            }
        }
        // deviceUID is removed from the parameters before they go to the country service.
        KeyValueDictionary dict = Utility.buildParams();
        dict.remove("deviceUID");
        countryName = Utility.sendHttpRequest("https://api.example/misc/country.php", Utility.buildQueryString(dict), "POST");
        if (countryName != null && !countryName.isEmpty()) {
            return countryName.toUpperCase();
        }

        String[] permissions = {

                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION

        };
        // requestPermissions returns without waiting for the user's answer, so the check below
        // sees only permissions that were already granted.
        if (Build.VERSION.SDK_INT > 23) {
            ActivityCompat.requestPermissions((Activity) activity, permissions, 5);
        }

        LocationManager lm = (LocationManager) ((Context) AppState.activity).getSystemService(android.content.Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission((Context) AppState.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission((Context) AppState.activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            List<String> providers = lm.getProviders(true);
            if (providers != null) {
                // When several providers have a fix, the last non-null one in list order wins.
                for (String provider : providers) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null) {
                        location = l;
                    }
                }
            }

            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            Geocoder gCoder = new Geocoder((Context) AppState.activity, SdkHelper.getDefault());
            if (location != null) {

                try {
                    // Asks for at most one address.
                    List<Address> addressList = gCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        countryName = addressList.get(0).getCountryName();
                        return countryName.toUpperCase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no location or address was found; countryName then still holds the
            // server reply, which is null or empty.
            return countryName;
        }
        return null;
    }


    /**
     * Called from initialize on the calling thread, or from onCountryResolved on the UI thread,
     * once userConsent is final. The ad orders fetch runs alongside the module setup below, so
     * adOrders may still be null while those modules start.
     */
    public static void startSession(Object activity, KeyValueDictionary idsDict) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchServerFeedback(false);
            }
        }).start();

        // applyConsent runs in both branches, before AdManager and AnalyticsManager are
        // initialized; only granted consent also starts deep links.
        if (userConsent) {
            applyConsent(userConsent);
            try {
                DeepLinkManager.init();

            } catch (java.lang.NoClassDefFoundError e) {
                e.printStackTrace();
            }

        } else {
            applyConsent(userConsent);
        }

        try {
            AdManager.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            AnalyticsManager.init();
        } catch (java.lang.NoClassDefFoundError e) {
            e.printStackTrace();
        }

        //Log whether the device is rooted
        try {
            KeyValueDictionary rootData = new KeyValueDictionary();
            rootData.put("_RIE_isRooted", Utility.isRooted());
            AnalyticsManager.logLaunchEvent("RIE_isRooted", rootData, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                FacebookManager.login();
            } catch (java.lang.NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        try {
            String notificationKey = null;
            try {
                // A null anywhere along the intent and extras chain lands in the catch, leaving
                // the key null for processNotifications.
                notificationKey = ((Activity) activity).getIntent().getExtras().getString("notification");
            } catch (NullPointerException e) {
            }
            PushMessageManager.processNotifications(notificationKey);
        } catch (Exception e) {
            Logger.log("Exception while processing notification");
            e.printStackTrace();
        }
        checkConnectivity();


    }


    /**
     * Matches countryName against a fixed upper-case table, by code or by full name; detectCountry
     * upper-cases the answers it finds. Examples: "DE" and "GERMANY" return true, "US" returns
     * false, and an empty string matches nothing and returns false.
     */
    public static boolean isEuCountry(String countryName) {
        if (countryName != null) {
            KeyValueDictionary actualCountry = new KeyValueDictionary();
            actualCountry.put("AL", "ALBANIA");
            actualCountry.put("AM", "ARMENIA");
            actualCountry.put("AD", "ANDORRA");
            actualCountry.put("AT", "AUSTRIA");
            actualCountry.put("AZ", "AZERBAIJAN");
            actualCountry.put("BE", "BELGIUM");
            actualCountry.put("BY", "BELARUS");
            actualCountry.put("BA", "BOSNIA AND HERZEGOVINA");
            actualCountry.put("BG", "BULGARIA");
            actualCountry.put("CY", "CYPRUS");
            actualCountry.put("CZ", "CZECH REPUBLIC");
            actualCountry.put("DK", "DENMARK");
            actualCountry.put("EE", "ESTONIA");
            actualCountry.put("FI", "FINLAND");
            actualCountry.put("FR", "FRANCE");
            actualCountry.put("GE", "GEORGIA");
            actualCountry.put("GR", "GREECE");
            actualCountry.put("DE", "GERMANY");
            actualCountry.put("HR", "CROATIA");
            actualCountry.put("HU", "HUNGARY");
            actualCountry.put("IS", "ICELAND");
            actualCountry.put("IE", "IRELAND");
            actualCountry.put("IT", "ITALY");
            actualCountry.put("KZ", "KAZAKASTAN");
            actualCountry.put("LV", "LATVIA");
            actualCountry.put("LI", "LIECHTENSTEIN");
            actualCountry.put("LT", "LITHUANIA");
            actualCountry.put("LU", "LUXEMBOURG");
            actualCountry.put("MK", "MACEDONIA");
            actualCountry.put("MT", "MALTA");
            actualCountry.put("MD", "MOLDOVA");
            actualCountry.put("MC", "MONACO");
            actualCountry.put("NL", "NETHERLANDS");
            actualCountry.put("PL", "POLAND");
            actualCountry.put("PT", "PORTUGAL");
            actualCountry.put("RO", "ROMANIA");
            actualCountry.put("RU", "RUSSIAN FEDERATION");
            actualCountry.put("SM", "SAN MARINO");
            actualCountry.put("SK", "SLOVAKIA");
            actualCountry.put("SI", "SLOVENIA");
            actualCountry.put("ES", "SPAIN");
            actualCountry.put("SE", "SWEDEN");
            actualCountry.put("CH", "SWITZERLAND");
            actualCountry.put("TR", "TURKEY");
            actualCountry.put("UA", "UKRAINE");
            actualCountry.put("GB", "UNITED KINGDOM");
            actualCountry.put("RS", "SERBIA");
            actualCountry.put("VA", "HOLY SEE (VATICAN CITY STATE)");

            if (!actualCountry.containsKey(countryName) && !actualCountry.entries.containsValue(countryName)) {
                return false;
            } else {
                return true;
            }
        }
        // A null country counts as listed, so onCountryResolved then withholds consent.
        return true;
    }


    /**
     * The cloud save profile this device last used, or null when none was chosen yet.
     */
    public static String loadSavedState() {
        return Utility.loadString("preferredSnapshot", null);
    }

    /**
     * True once the cloud save flow is ready and Play Games is connected, so the profile can be
     * opened.
     */
    public static boolean verifySavedState(String state) {
        return CloudSaveUtils.ready && GamesClient.isConnected();
    }


    /**
     * Called on the detection thread, so the work is posted to the UI thread. Example: country
     * "FR" makes isEuCountry true, so userConsent is false and is stored as "false"; the next
     * launch, with unknownCountry "true", reuses that value without detecting again.
     */
    @Override
    public void onCountryResolved() {

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String temp = country;
                Logger.log("Country was not null or country is India");
                userConsent = !isEuCountry(temp);
                Utility.savePref("userConsent", "" + userConsent);
                startSession(activity, config);
            }
        });
    }
}
