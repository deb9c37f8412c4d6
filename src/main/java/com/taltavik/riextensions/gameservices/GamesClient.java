package com.taltavik.riextensions.gameservices;

import android.app.Activity;
import android.os.Bundle;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gameservices.stats.GamesStatsLoader;
import com.taltavik.riextensions.gameservices.stats.StatsLoader;
import com.taltavik.riextensions.gameservices.util.GameDialogs;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PrefsStorage;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Handles the connection to Google Play Game Services. Singleton.
 */

public class GamesClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LifecycleListener {
    /**
     * Created lazily by getInstance(); the same object is registered as connection callbacks,
     * failure listener and lifecycle listener, so all three share its flags.
     */
    private static GamesClient instance = null;
    private static StatsCallback statsCallback = null;
    private static GoogleApiClient apiClient;
    private static int signInRequestCode = 9001;
    /**
     * Shared between the caller polling in connect() and the UI-thread callbacks: -1 means
     * pending, 1 connected, 2 error, 3 canceled.
     */
    private static volatile int resultCode;
    public static boolean enabled = false;

    private boolean resolvingError = false; //flag set while a connection error is being resolved by this client

    private boolean connectRequested = false; //flag to make sure that only a connect request made by this client is answered.

    private GamesClient() { //singleton class
    }

    /**
     * Not synchronized; callers reach it from the UI thread and from background threads, so two
     * first calls racing could build two instances.
     */
    private static GamesClient getInstance() {
        if (instance == null) instance = new GamesClient();
        return instance;
    }

    /**
     * Must run before connect(), disconnect() or showAchievements(), since they use apiClient and
     * statsLoader without a null check (isConnected() alone tolerates a null client). Any failure
     * is only printed, leaving apiClient null.
     */
    public static void init() {
        Logger.log("GPGS init");
        try {
            Activity activity = (Activity) AppState.activity;
            apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) getInstance())
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) getInstance())
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .addApi(AppInvite.API)
                    .build();
            // Without this registration onActivityResult never sees the sign-in dialog result,
            // and connect() would keep waiting.
            AppState.listeners.add(getInstance()); //to receive life cycle callbacks
            statsLoader = new GamesStatsLoader(); //Game services stats loader
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocks until the connection attempt has a result, so it should only be called in a background thread.
     *
     * @return 1-connected, 2-error, 3-canceled
     */

    public static int connect() {
        // Already connected returns 1 without touching resultCode.
        int status = 1;
        Logger.log("GPGS connect");
        if (!isConnected()) {
            // Must be reset before the UI-thread connect is posted, or a stale result from an
            // earlier attempt would end the wait at once.
            resultCode = -1;
            getInstance().connectRequested = true;  //set flag that this client requested connection so just answer to this request.
            ((Activity) AppState.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrefsStorage.putString("shouldConnectGPGS", "true");         //Keep a persistent record that GPGS should be connected
                        apiClient.connect();    //The result is answered by onConnected()/onConnectionFailed().
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            // Polls once a second with no timeout; if no callback ever sets resultCode (for
            // example the posted connect throws), this loops forever. Calling it on the UI thread
            // would also block the callbacks it waits for.
            while (resultCode == -1) {
                Utility.sleep(1000); //wait until result is ready.
            }
            status = resultCode;
        }
        return status;
    }

    /**
     * disconnects from GPGS.
     */

    public static void disconnect() {
        Logger.log("GPGS disconnect");
        if (!isConnected()) return;
        // Clearing the flag makes onConnectionFailed ignore any failure still in flight, so a
        // waiting connect() gets no answer from it.
        GamesClient.getInstance().connectRequested = false; //abort any pending connect calls from this client.
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each step has its own try so a failure in the sign-out still lets the client
                    // disconnect.
                    Games.signOut(apiClient);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    apiClient.disconnect();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isConnected() {
        boolean ret = false;
        try {
            if (apiClient != null && apiClient.isConnected()) ret = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shows the achievements screen, connecting first if needed.
     */
    public static void showAchievements() {
        Logger.log("GPGS showAchievement");
        try {
            if (!isConnected()) {
                // connect() blocks, so it runs on its own thread; its status is not checked, so
                // the screen is requested even after a failed or canceled sign-in.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            connect();
                            StartActivity.startActivityForResult((Activity) AppState.activity, Games.Achievements.getAchievementsIntent(apiClient), 100);
                            AnalyticsManager.logLaunchEvent("RIE_showAchivements", null, false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                StartActivity.startActivityForResult((Activity) AppState.activity, Games.Achievements.getAchievementsIntent(apiClient), 100);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause(Object data) {
    }

    @Override
    public void onResume(Object data) {
    }

    @Override
    public void onActivityResult(int requestCode, int result, Object data) {
        Logger.log("GPGS onActivityResult(" + requestCode + "," + result + "," + data + ")");
        try {
            // This check comes before the request code test, so a result of 10001 disconnects
            // whatever request it answers.
            if (result == 10001) // reconnect required
                disconnect();
            else if (requestCode == signInRequestCode) { // User sign in  is a dialog being handled by game services
                // Both flags are cleared; on success the retry below sets connectRequested again,
                // so a failure of the retry is answered too.
                this.connectRequested = false; //reset flag
                resolvingError = false;
                Activity activity = (Activity) AppState.activity;
                // Success gives no resultCode here; the waiting connect() ends when the retry
                // reports through onConnected or onConnectionFailed.
                if (result == Activity.RESULT_OK) {
                    this.connectRequested = true; //the retry is this client's request, so its failure is answered too
                    apiClient.connect(); //connect again, answered by onConnected()
                }
                else if (result == Activity.RESULT_CANCELED) resultCode = 3; //canceled
                else {
                    resultCode = 2;
                    GameDialogs.showSignInError((Activity) AppState.activity, requestCode, result, "There was an issue with sign in.  Please try again later.");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.log("GPGS onConnectionFailed:" + result.getErrorCode()); // An error occured while connecting.
        // A failure during an open resolution dialog is dropped; its outcome arrives through
        // onActivityResult instead.
        if (resolvingError) return; //already an error is being resolved by this client, just wait for the result on that one.
        if (!connectRequested) return; //do not answer any request not made by this client.
        connectRequested = false; // reset flag
        resolvingError = true;
        try {
            // True means a resolution was started; resultCode stays -1 until the sign-in dialog
            // reports back.
            if (GameDialogs.resolveConnectionFailure((Activity) AppState.activity, apiClient, result, signInRequestCode, "There was an issue with sign in.  Please try again later.")) { //attempt to resolve the failure with the user.
            } else {
                resultCode = 2; //error
                resolvingError = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log("GPGS onConnected");
        // Stats are loaded on every connection, including reconnects made by onConnectionSuspended
        // and by the user.
        statsLoader.loadStats(statsCallback);
        resultCode = 1; //Sign-in is complete
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once without setting connectRequested, so a failure here is not answered
        // by onConnectionFailed.
        Logger.log("GPGS onConnectionSuspended");  // Attempt to reconnect
        try {
            apiClient.connect();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackKey(Object data) {

    }

    @Override
    public void onExit(Object data) {

    }

    public static GoogleApiClient getClient() {
        return apiClient;
    }

    static StatsLoader statsLoader;

    public interface StatsCallback {
        void onStatsLoaded(PlayerStatistics statistics);
    }
}
