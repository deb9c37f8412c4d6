/*
 * Coordinates cloud-saved game snapshots: a sync at startup, a save whenever the app stops, and
 * choosing or creating a profile, which ends in a game restart. All state is static, and one
 * shared instance serves as the lifecycle, platform-dialog and dialog listener. init must run
 * first, because it creates the CloudSaveManager store and starts the first sync. syncGame and
 * saveGame run the store's initialize/load and save on background threads, and each save starts a
 * new sync when it finishes, with results reported to the registered CloudSyncListener. The
 * snapshot picker returns through onActivityResult with code 111, and then dialogs 1, 2 and 999
 * and input 1001 lead to switchProfile.
 */
package com.taltavik.riextensions.cloudsave;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.consent.ConsentDialog;
import com.taltavik.riextensions.dialog.PlatformDialogs;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.LoadingPopup;
import com.taltavik.riextensions.ui.dialog.box.ProgressPopup;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

public class CloudSaveUtils implements LifecycleListener, PlatformDialogs.ResultListener, DialogListener {

    /**
     * switchProfile sets this to true, and only init sets it back to false.
     */
    public static boolean syncing = false;
    static CloudStorage snapshotStore;
    /**
     * Set to false while switchProfile clears preferences and loads the chosen snapshot.
     */
    public static boolean ready;
    private static CloudSyncListener listener;
    private static CloudSaveUtils instance;
    /**
     * Guards against starting a second sync while one is running.
     */
    private static Thread syncThread;
    /**
     * The thread for the latest save; saveGame waits for it to finish before starting another.
     */
    private static Thread restoreThread;
    /**
     * Set while the player is creating a new profile, until the name input arrives. It holds back
     * the switch dialog and the default-snapshot fallback in onActivityResult.
     */
    private static boolean restartPending;
    private static LoadingPopup progressDialog;
    /**
     * The snapshot name that was picked or typed. switchProfile uses it once dialog 2 is answered.
     */
    private String pendingSnapshot;

    public static void log(String str) {
        Logger.log("CloudSyncManager >> " + str);
    }

    public CloudSaveUtils() {
        instance = this;
    }

    public static CloudSaveUtils getInstance() {
        if (instance == null) {
            instance = new CloudSaveUtils();
        }
        return instance;
    }

    public static void init() {
        log("_init");
        AppState.listeners.add(getInstance());
        snapshotStore = new CloudSaveManager();
        // The sync thread starts here, so ready becomes true while initialize and load may still
        // be running.
        syncGame();
        syncing = false;
        ready = true;
        restartPending = false;
        PlatformDialogs.setListener(getInstance());
    }

    public static void registerListener(CloudSyncListener callback) {
        log("CloudSyncListener set to " + callback);
        listener = callback;
    }

    public static void syncGame() {
        log("syncGame()");
        // A call made while a sync thread is still alive is dropped, not queued.
        if (syncThread == null || (!syncThread.isAlive())) {
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInitialized = snapshotStore.initialize();
                    if (listener != null) {
                        log("Calling listener : " + listener);
                        listener.onCloudSyncInitialized(isInitialized);
                    }else{
                        log("failed to call listener.onCloudSyncInitialized()");
                    }
                    if (isInitialized) {
                        // Load runs only after a successful initialize. A failed initialize
                        // reports onCloudSyncInitialized(false) and never reports completion.
                        boolean success = snapshotStore.load();
                        try {
                            if (listener != null) {
                                listener.onCloudSyncComplete(success);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            syncThread.start();
        }
    }

    public static Map<String, String> getCachedData() {
        return snapshotStore.getSnapshots();
    }

    public static void saveGame() {
        // Blocks the caller, checking once a second, until the previous save ends.
        while (restoreThread != null && restoreThread.isAlive()) {
            log("Cloud Sync already in progress waiting in queue");
            Utility.sleep(1000);
        }
        // Nothing is saved while snapshotStore is null, which is the case before init and after
        // switchProfile.
        if (snapshotStore != null && (restoreThread == null || !restoreThread.isAlive())) {
            restoreThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean isSaved = snapshotStore.save();
                    if (listener != null) {
                        listener.onDataCommitComplete(isSaved);
                    }
                    // Starts a fresh sync after each save, unless a sync is already running.
                    syncGame();
                }
            });
            restoreThread.start();
        }
    }

    /**
     * Ties go to the second map. For example, timestamps 200 and 100 give 0, and 100 and 100 give
     * 1.
     */
    public static int indexOfNewer(PreferenceMap first, PreferenceMap second) {
        return first.getTimestamp() > second.getTimestamp() ? 0 : 1;
    }

    @Override
    public void onStart() {
        log("onStart()");
    }

    @Override
    public void onPause(Object param) {

    }

    @Override
    public void onResume(Object param) {
        log("onResume()");
    }

    @Override
    public void onBackKey(Object param) {

    }

    @Override
    public void onStop() {
        log("onStop()");
        // saveGame can block while it waits, so it runs on a new thread instead of the thread that
        // delivered onStop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveGame();
            }
        }).start();
    }

    @Override
    public void onExit(Object param) {
        log("onExit()");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Object Param) {
        // 111 is the request code handled as the result of the save-games UI.
        if (requestCode == 111) {
            log("Save Games Ui on Activity Result");
            final Intent intent = (Intent) Param;
            if (intent != null) {
                // Reset to empty. An empty name never triggers a profile switch below.
                pendingSnapshot = "";
                if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                    log("Snapshot has data");
                    SnapshotMetadata replySnapshotMetadata = intent
                            .getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
                    pendingSnapshot = replySnapshotMetadata.getUniqueName();

                } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {

                    // Reloads the list of snapshot names in the background, then asks the player
                    // for a name for the new profile.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CloudSaveManager.loadUiSnapshotList();
                        }
                    }).start();
                    log("Creating a new Snapshot");
                    restartPending = true;
                    PlatformDialogs.showInputDialog(1001, "Enter a Profile Name.");
                }
                // For example, picking "slot2" while the preferred snapshot is "gameKVStorage"
                // shows dialog 1, but picking the preferred one does nothing.
                if (pendingSnapshot.equals(Utility.loadString("preferredSnapshot", null))) {
                    log("no need to restart game current snapshot is preffered snapshot " + pendingSnapshot);
                } else if (!restartPending && !pendingSnapshot.isEmpty()) {
                    log("Will Restart Game since current snapshot is different than preffered snapshot " + pendingSnapshot);
                    log("Current preffered snapshot = " + Utility.loadString("preferredSnapshot", null));
                    DialogManager.showDialog(1, "Cloud Sync", "Do you want to switch profile?", new String[]{"Yes", "No"}, null, this);
                }
            } else if (!restartPending) {
                log("Player refused to select any option and came back");
                if (Utility.loadString("preferredSnapshot", null) == null) {
                    log("Creating Default snapshot gameKVStorage");
                    Utility.savePref("preferredSnapshot", "gameKVStorage");
                    pendingSnapshot = "gameKVStorage";
                }
            }
        }
    }

    @Override
    public void onOptions(int requestCode, int option, Runnable[] r) {
        if (requestCode == 1) {
            // Option 0 ("Yes") leads to confirmation dialog 2, and "No" is ignored.
            if (option == 0) {
                DialogManager.showDialogWithFlag(2, "Cloud Sync", "Game will restart to restore profile.", new String[]{"Restart"}, null, this, false);
            }
        } else if (requestCode == 2) {
            // Every answer to dialog 2 switches the profile, on a new thread because switchProfile
            // saves and loads in place.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    switchProfile(pendingSnapshot);
                }
            }).start();
        } else if (requestCode == 999) {
            // Dialog 999 reports a bad name and asks for a new one.
            PlatformDialogs.showInputDialog(1001, "Enter a Profile Name.");
        }
    }

    @Override
    public void onInput(int requestCode, String response) {
        log("User input recieved for = " + requestCode);
        if (requestCode == 1001) {
            // Cleared once the name arrives, so onActivityResult handles later picker results
            // normally again.
            restartPending = false;
            String alertInputString = response;
            log("alert input string = " + alertInputString);
            if (alertInputString != null) {
                // Rejects names containing a space, "|", "*", "+", "_" or "@". For example,
                // "my_save" is refused and "Save2" is accepted.
                if (!alertInputString.contains(" ") &&
                        !alertInputString.contains("|") &&
                        !alertInputString.contains("*") &&
                        !alertInputString.contains("+") &&
                        !alertInputString.contains("_") &&
                        !alertInputString.contains("@")) {
                    pendingSnapshot = alertInputString;
                    // A new name goes to the switch confirmation (dialog 1), while a name already
                    // in the list prompts again through 999.
                    if (!CloudSaveManager.uiSnapshotNames.contains(alertInputString)) {
                        DialogManager.showDialog(1, "Cloud Sync", "Game will restart to switch Profile, You can change your profile anytime from the main menu", new String[]{"Yes", "No"}, null, this);
                    } else {
                        DialogManager.showDialogWithFlag(999, "Cloud Sync", "Profile with name " + alertInputString + " Already exists, Please choose a different Profile name.", new String[]{"Ok"}, null, this, false);
                    }
                } else {
                    DialogManager.showDialogWithFlag(999, "Cloud Sync", "Profile Names Must not contain special characters and spaces, Please choose a different Profile name.", new String[]{"Ok"}, null, this, false);
                }
            }
        }
    }


    /**
     * Saves the current data before clearing preferences, and stores the new preferred name before
     * load runs. Finally it recreates the activity on the UI thread.
     */
    public static void switchProfile(final String profile) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressPopup(0);
                progressDialog.setMessage("Syncing Game");
                progressDialog.setVisible(true);
            }
        });
        syncing = true;
        snapshotStore.save();
        ready = false;
        Utility.clearPreferences();
        Utility.savePref("preferredSnapshot", profile);
        boolean isSuccess = snapshotStore.load();
        ready = true;
        if (listener != null) {
            listener.onCloudSyncComplete(isSuccess);
        }
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Switching Snapshot : " + profile);
                progressDialog.setVisible(false);
                // After the switch the store is null, so saveGame does nothing until init runs
                // again.
                snapshotStore = null;
                // An open consent dialog is dismissed before the activity is recreated.
                if(ConsentDialog.dialog != null && ConsentDialog.dialog.isShowing()){
                    ConsentDialog.dialog.dismiss();
                }
                ((Activity)AppState.activity).recreate();
            }
        });
    }
}
