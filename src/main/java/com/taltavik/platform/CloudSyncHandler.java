/*
 * Receives cloud-save callbacks through one shared listener and copies the synced key-value pairs
 * into PlatformPrefs when a sync completes. register() creates the instance on first use and hands
 * it to CloudSaveUtils. Only the sync-complete callback does more than log.
 */
package com.taltavik.platform;

import com.taltavik.debug.Logger;
import com.taltavik.riextensions.cloudsave.CloudSaveUtils;
import com.taltavik.riextensions.cloudsave.CloudSyncListener;

import java.util.Map;

public class CloudSyncHandler implements CloudSyncListener {

    private static CloudSyncHandler instance;
    /**
     * Static, so a failed sync reuses whatever the last successful one fetched.
     */
    private static Map<String,String> cachedData;


    //instance can be accessed by any class to register for listener
    private CloudSyncHandler() {
        instance = this;
    }

    public static CloudSyncHandler getInstance(){
        if(instance == null){
            instance = new CloudSyncHandler();
        }

        return instance;
    }

    public static void register(){
        CloudSaveUtils.registerListener(CloudSyncHandler.getInstance());

    }


    @Override
    public void onCloudSyncInitialized(boolean success) {
        Logger.log("onCloudSyncInitialized("+success+")");
        return;
    }

    @Override
    public void onCloudSyncComplete(boolean success) {
        Logger.log("onCloudSyncComplete("+success+")");
        if(success) {
            // sync finished: fetch the data retrieved from the cloud
           cachedData = CloudSaveUtils.getCachedData();
        }

        // Stays null until a successful sync has returned data.
        if(cachedData == null) {
            Logger.log(" CloudSync>>> Data object is not retrieved from extension manager");
        } else {

            for (String key : cachedData.keySet()) {
                // A cloud launchCount below the local one is skipped, so an older count never
                // overwrites a newer one: cloud 5 with local 7 keeps 7. A missing local value
                // reads as -1, so any cloud count of -1 or more is taken.
                if (key.equalsIgnoreCase("launchCount")) {
                    try {
                        int launchcount = Integer.parseInt(cachedData.get(key));
                        int currentLaunchcount = Integer.parseInt(PlatformPrefs.getString(key, "-1"));
                        if (launchcount < currentLaunchcount) {
                            continue;// cloud launch count is older than the local one
                        }
                    } catch (Exception es) {
                        Logger.log("Error Parsing launch Count ");
                    }
                }
                PlatformPrefs.putString(key,cachedData.get(key));

            }
            // Written after every copy with non-null data, even when each key was skipped.
            PlatformPrefs.putString("shouldConnectGPGS",""+true);
        }
        return;
    }

    @Override
    public void onDataCommitComplete(boolean success) {
        Logger.log("onDataCommitComplete("+success+")");
    }
}
