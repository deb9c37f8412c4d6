/*
 * Keeps the game's key-value preferences in a Google Play Games saved-game snapshot. initialize()
 * waits for the shared games client to connect, then takes the snapshot name from the launch
 * intent or the stored "preferredSnapshot" preference. If no name is stored, it lists the cloud
 * snapshots and either stores a name or asks the player through a dialog or the snapshot picker.
 * load() opens the chosen snapshot, settles conflicts and parses its contents into saveData.
 * save() rewrites that open snapshot from all local preferences and commits it. Both read the
 * stored name, so they do nothing until one exists.
 */
package com.taltavik.riextensions.cloudsave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.buongiorno.wrapper.StartActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.gameservices.GamesClient;
import com.taltavik.riextensions.ui.dialog.DialogListener;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class CloudSaveManager implements CloudStorage,DialogListener {
    /**
     * Rebuilt by initialize() only when no snapshot name is stored; holds the unique name of every
     * snapshot on the cloud.
     */
    public static ArrayList<String> cloudSnapshotNames;
    /**
     * Rebuilt on each call to loadUiSnapshotList().
     */
    public static ArrayList<String> uiSnapshotNames;
    /**
     * Set only by initialize(). openSnapshot(), resolveSnapshot() and save() use it, so
     * initialize() must run before them.
     */
    private static GoogleApiClient apiClient;
    /**
     * Starts as an empty map in initialize(). load() replaces it with the parsed snapshot
     * contents, and save() replaces it with all local preferences.
     */
    private PreferenceMap saveData;
    /**
     * The snapshot opened by the last successful load(). It is null after a failed open, and it is
     * closed by the commit in save().
     */
    private Snapshot snapshot;
    /**
     * Becomes true only after load() has parsed snapshot contents.
     */
    private boolean dataLoaded;
    /**
     * initialize() overwrites this default with the intent extra and then with the stored
     * preference.
     */
    private static String snapshotName = "gameKVStorage";

    public static void log(String msg) {
        Logger.log("GoogleGameSync >> " + msg);
    }

    //<editor-fold desc="implements CloudStorage methods">
    @Override
    public boolean initialize() {
        log("_init()");

        // The loop polls GamesClient once a second and leaves only when a client exists and is
        // connected. There is no time limit, and an exception returns false.
        try
        {
            //Initialize game client
            while (true)
            {
                apiClient = GamesClient.getClient();
                if(apiClient != null && apiClient.isConnected())
                {
                    if(apiClient.isConnected())
                    {
                        log("Google API Client connected!!!");
                    }
                    else
                    {
                        log("Google API Client timeout");
                    }
                    break;
                }
                Utility.sleep(1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        //Load available snapshot info from launch intent / saved pref
        snapshotName = ((Activity)AppState.activity).getIntent().getStringExtra("preferredSnapshot");

        //If intent specified snapshot exists, store it.
        if(snapshotName != null)
        {
            log("Intent specified snapshot name is : " + snapshotName);
            // A name passed in the launch intent replaces any stored one, so the read below and
            // later loads and saves use it.
            Utility.savePref("preferredSnapshot" , snapshotName);
        }

        //Get the saved snapshot name.
        snapshotName = Utility.loadString("preferredSnapshot" , null);

        try {
            // An empty map is in place even if load() never runs or fails, so getSnapshots()
            // has something to convert.
            saveData = new PreferenceMap("{}");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays false until load() parses data, even when a snapshot name is already known.
        dataLoaded = false;

        //Pop up load dialog if not snapshot found
        if(snapshotName != null)
        {
            log("Selected Snapshot : " + snapshotName);
            // With a known snapshot, the result only reports the connection state; the data itself
            // is read later by load().
            return apiClient.isConnected();
        }
        else
        {
            //Try looking for snapshot list on cloud
            log("Snapshot name not found in storage");

            // Cleared on every run so it holds only this query's result.
            cloudSnapshotNames = new ArrayList<String>();

            // await() blocks this thread until the snapshot list result is delivered.
            Snapshots.LoadSnapshotsResult snapshots = Games.Snapshots.load(GamesClient.getClient(), false).await();

            log("Fetched snapshot list : ");

            // Each metadata entry adds its unique name. The names are kept in server order, and
            // duplicates are not checked.
            Iterator<SnapshotMetadata> buffer = snapshots.getSnapshots().iterator();

            while (buffer.hasNext())
            {
                SnapshotMetadata snapshotMetaInfo = buffer.next();
                cloudSnapshotNames.add(snapshotMetaInfo.getUniqueName());
                log(snapshotMetaInfo.getUniqueName());
            }


            // No snapshot found on cloud.
            if(cloudSnapshotNames.size() == 0)
            {
                // With an empty cloud the default name is stored; load() then opens it with create
                // set to true, so the snapshot is created on the first commit path.
                log("No snapshots found on cloud");
                Utility.savePref("preferredSnapshot" , "gameKVStorage");
            }

            //Only the default snapshot exists on cloud.
            else if(cloudSnapshotNames.size() == 1 && cloudSnapshotNames.get(0).equals("gameKVStorage"))
            {
                log("Only default snapshot found on cloud");
                // Only on the first launch is the player told a profile exists; selection then
                // happens in onOptions. On later launches the default is stored without
                // asking.
                if(AppState.launchCount == 1)
                {
                    log("first launchCount ");
                    // No name is stored on this path. The player's tap reaches onOptions with
                    // dialog id 1, which switches to the default profile.
                    DialogManager.showDialog(1,Utility.getAppName() +"","A Previous game profile found, we're now loading your previous game profile." ,new String[]{"Restart"},null,this);
                }
                else
                    Utility.savePref("preferredSnapshot" , "gameKVStorage");
            }

            //Only one snapshot found on cloud for this app.
            else if(cloudSnapshotNames.size() == 1 && !cloudSnapshotNames.get(0).equals("gameKVStorage"))
            {
                log("Only one snapshot found which is not default, we will load that snapshot");

                // For example, a cloud list of ["slotA"] stores "slotA" without asking the player.
                Utility.savePref("preferredSnapshot" , cloudSnapshotNames.get(0));
            }

            //Multiple snapshots found, including the default one.
            else if(cloudSnapshotNames.contains("gameKVStorage") && cloudSnapshotNames.size() > 1)
            {
                // This behaves like the single-default case: a dialog on the first launch,
                // otherwise the default name is stored.
                log("Multiple snapshots found on cloud with default Snapshot");
                if(AppState.launchCount == 1)
                    DialogManager.showDialog(1,Utility.getAppName() +"","A Previous game profile found, we're now loading your previous game profile." ,new String[]{"Restart"},null,this);
                else
                    Utility.savePref("preferredSnapshot" , "gameKVStorage");
            }

            //Multiple snapshots found, none of them the default one.
            else if(!cloudSnapshotNames.contains("gameKVStorage") && cloudSnapshotNames.size() > 0)
            {
                // Size is always above zero here because the empty list was handled first. For
                // example, ["slotA","slotB"] shows the picker prompt on the first launch. On later
                // launches the default name is stored even though it is not among them.
                if(AppState.launchCount == 1)
                {
                    // Dialog id 0 carries its own Runnable for the "Ok" button, which opens the
                    // snapshot picker. No listener is passed.
                    DialogManager.showDialog(0, Utility.getAppName() + "", "Previous game data found. Select Your Save to load", new String[]{"Ok"}, new Runnable[]{new Runnable() {
                        @Override
                        public void run() {
                            showSavedGamesUi();
                        }
                    }}, null);
                }
                else
                {
                    Utility.savePref("preferredSnapshot", "gameKVStorage");
                }
            }
        }
        // Every path without a stored name ends here, so the result is false even when a name was
        // just stored.
        return false;
    }

    //Load ui snapshot list
    public static void loadUiSnapshotList(){
        // Fills uiSnapshotNames from the cloud. await() blocks, so call this off the UI thread.
        uiSnapshotNames = new ArrayList<String>();

        Snapshots.LoadSnapshotsResult snapshots = Games.Snapshots.load(GamesClient.getClient(), false).await();

        log("Fetched snapshot list For UI: ");

        Iterator<SnapshotMetadata> buffer = snapshots.getSnapshots().iterator();

        while (buffer.hasNext()) {
            SnapshotMetadata snapshotMetaInfo = buffer.next();
            uiSnapshotNames.add(snapshotMetaInfo.getUniqueName());
            log("UI list = " + snapshotMetaInfo.getUniqueName());
        }
    }

    //Show Select Snapshot ui
    public static void showSavedGamesUi() {

        log("showSavedGamesUI()");

        // The connection and the save run on a new thread because they can block. Only the picker
        // launch is posted to the UI thread.
        new Thread(
                new Runnable() {

                    @Override
                    public void run() {
                        // Continues only if the client is already connected or connect() returns
                        // 1; otherwise nothing is shown.
                        if(GamesClient.isConnected() || GamesClient.connect() == 1)
                        {
                            // When a profile is already chosen, its data is saved before the
                            // player can pick another one.
                            if(Utility.loadString("preferredSnapshot" , null) != null)
                            {
                                CloudSaveUtils.saveGame();
                            }

                            Utility.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The arguments are the title, an add button, a delete option,
                                    // and at most 2 snapshots shown.
                                    Intent intent = Games.Snapshots.getSelectSnapshotIntent(GamesClient.getClient(),
                                            "Saved Game Profiles", true, true, 2);
                                    // Request code 111 tags the picker's result when it returns to
                                    // the activity.
                                    StartActivity.startActivityForResult((Activity) AppState.activity, intent, 111);
                                }
                            });
                        }
                    }
                }
        ).start();
    }

    //Load snapshot and its data
    @Override
    public boolean load() {

        // Returns false when no name is stored, the client is disconnected or the open fails.
        // Returns true once a snapshot is open, even if parsing its contents fails.
        log("fetchData()");

        if(Utility.loadString("preferredSnapshot" , null) == null)
        {
            log("fetchData() --> Snapshot not selected");
            return false;
        }
        if(!GamesClient.isConnected())
        {
            log("Google Api client not connected");
            return false;
        }
        try
        {
            snapshot = openSnapshot();
        }
        catch(IllegalStateException ise)
        {
            ((Activity)AppState.activity).runOnUiThread(
                    new Runnable() {
                        // An IllegalStateException from the open is reported to the player with a
                        // toast posted on the UI thread.
                        @Override
                        public void run() {
                            Toast.makeText((Context) AppState.activity, "'Saved Games' feature not enabled from developer console!", Toast.LENGTH_LONG).show();
                        }
                    }

            );
            ise.printStackTrace();
            snapshot = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Both catch paths leave snapshot null, so the check below returns false.
            snapshot = null;
        }

        if(snapshot == null)
        {
            log("Some error occured while retriving Snapshot");
            return false;
        }
        else
        {
            try
            {
                // The bytes are decoded with the platform default charset. save() writes
                // them with getBytes(), which uses the same charset.
                String data = new String(snapshot.getSnapshotContents().readFully());
                log("Recieved Data : " + data);
                // If parsing throws, saveData keeps its previous map and dataLoaded stays
                // unchanged, but true is still returned.
                saveData = new PreferenceMap(data);

                dataLoaded = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
    }

    //Open the snapshot
    private Snapshot openSnapshot() {

        // The name is read from the preference on every call, not from the snapshotName field.
        log("Getting snapshot " + Utility.loadString("preferredSnapshot" , null));

        // await() waits for the pending result, so this call blocks. true means the snapshot is
        // created if it does not exist yet.
        Snapshots.OpenSnapshotResult snapshotResult = Games.Snapshots.open(
                apiClient, Utility.loadString("preferredSnapshot" , null), true)
                .await();

        Logger.log("Snapshot result " + snapshotResult.getStatus());

        return resolveSnapshot(snapshotResult);
    }

    //Resolve snapshot conflicts, reopening until no conflict remains
    private Snapshot resolveSnapshot(Snapshots.OpenSnapshotResult snapshotResult) {

        // STATUS_OK returns the snapshot. A conflict is resolved and the result checked again. Any
        // other status returns null.
        int status = snapshotResult.getStatus().getStatusCode();
        Snapshot mSnapshot = null;

        if (status == GamesStatusCodes.STATUS_OK) {
            mSnapshot = snapshotResult.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            log("Conflict occured !!!");

            Snapshot serverSnapshot = snapshotResult.getSnapshot();
            Snapshot conflictSnapshot = snapshotResult.getConflictingSnapshot();

            try
            {
                String data1 = new String(serverSnapshot.getSnapshotContents().readFully());
                PreferenceMap base = new PreferenceMap(data1);
                log("Base version data : " + data1);

                String data2 = new String(conflictSnapshot.getSnapshotContents().readFully());
                PreferenceMap conflicting = new PreferenceMap(data2);
                log("Conflicting version data : " + data2);

                // A result of 0 keeps the server version; any other value keeps the conflicting
                // one.
                int result = CloudSaveUtils.indexOfNewer(base, conflicting);

                if(result == 0)
                {
                    log("Accepted data : " + data1);
                }
                else
                {
                    log("Accepted data : " + data2);
                    serverSnapshot = conflictSnapshot;
                }

                // The chosen snapshot is sent back under the conflict id, and this blocks until
                // the server answers.
                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(apiClient, snapshotResult.getConflictId(), serverSnapshot).await();
                // Resolving can report a new conflict, so the recursion repeats until STATUS_OK or
                // another status ends it.
                mSnapshot = resolveSnapshot(resolveResult);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mSnapshot = null;
            }
        } else {
            // mSnapshot stays null here, which load() treats as a failure.
            log("Error encountered while retriving snapshot object."+snapshotResult.getStatus().getStatusCode());
        }

        return mSnapshot;
    }

    //Return the loaded data
    @Override
    public Map<String, String> getSnapshots() {
        // Returns the values only on the first launch or while CloudSaveUtils.syncing is set;
        // otherwise it returns null. A null saveData throws, which is caught and also gives null.
        Map<String, String> data = null;

        try
        {
            if(AppState.launchCount == 1 || CloudSaveUtils.syncing)
                data = saveData.getValues();
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    //Update cloud saved data
    @Override
    public boolean save() {

        // Like load(), nothing happens until a snapshot name is stored.
        if(Utility.loadString("preferredSnapshot" , null) == null)
        {

            log("commitData() --> Snapshot not selected");
            return false;
        }

        log("commitData()");

        // A successful load() must come first; without an open snapshot or a map the commit is
        // skipped.
        if(saveData == null ||  snapshot == null)
        {
            KeyValueDictionary failInfo = new KeyValueDictionary();
            if(saveData == null)
                failInfo.put("fail reason" , "blob is null");
            if(snapshot == null)
                failInfo.put("fail reason" , "snapshot is null");

            return false;
        }

        if(!GamesClient.isConnected())
        {
            log("Google Api client not connected");
            return false;
        }

        Snapshots.CommitSnapshotResult commitSnapshotResult = null;
        boolean result = false;
        // Calls load() again until the snapshot has contents. If the reopen keeps failing,
        // snapshot becomes null, the loop stops and the commit is abandoned.
        while (snapshot != null && snapshot.getSnapshotContents() == null)
        {
            log("Retrieving snapshot");
            load();
        }

        if(snapshot == null)
        {
            log("Some error occured while retriving Snapshot");
            return false;
        }

        SnapshotMetadataChange.Builder builder
                = new SnapshotMetadataChange.Builder()
                .setDescription("Last played at "+ new Date());

        // The config value must be a numeric string, because it is parsed as a drawable resource
        // id for the cover image.
        Object id = AppState.config.get("ic_launcher_id");
        if (id != null) {
            builder.setCoverImage(BitmapFactory.decodeResource(
                    ((Activity)AppState.activity).getResources(),
                    Integer.parseInt((String) id)));
        }

        String name = Utility.loadString("preferredSnapshot" , null);
        // The default snapshot is labelled "Default"; any other name is used as it is.
        name =  name.equals("gameKVStorage")?"Default":name;
        // This replaces the date description set above, so the committed description is the
        // profile label.
        builder.setDescription(name);

        // The commit writes the current local preferences, not the map read by load(), with a
        // refreshed timestamp.
        saveData = new Utility().getAllPreferences();
        saveData.updateTimestamp();
        String data = saveData.toString();

        log("Sending data : " + data);

        snapshot.getSnapshotContents().writeBytes(data.getBytes());

        // commitAndClose closes the snapshot. A later commit needs a new load() before it
        // can write again.
        commitSnapshotResult = Games.Snapshots.commitAndClose(apiClient, snapshot,
                builder.build()).await();

        if(commitSnapshotResult.getStatus().isSuccess())
            log("Commit is successful");

        // Returns the commit status; the snapshot is closed whether or not the commit succeeded.
        result = commitSnapshotResult.getStatus().isSuccess();

        return result;
    }
    //</editor-fold>

    @Override
    public void onOptions(int dialogID, int result ,Runnable[] callbacks) {
        // Only dialog 1 with button index 0 (its single "Restart" button) acts. The profile switch
        // runs on a new thread so it does not block the dialog's thread.
        if(dialogID == 1)
            if(result == 0)
                new Thread( new Runnable() {@Override public void run() {  CloudSaveUtils.switchProfile("gameKVStorage");} }  ).start();
    }
}
