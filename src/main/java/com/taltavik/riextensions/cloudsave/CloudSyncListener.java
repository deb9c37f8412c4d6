/*
 * Three callbacks, one for each stage of the flow (setup, sync and commit), each carrying whether
 * that stage succeeded.
 */
package com.taltavik.riextensions.cloudsave;

/**
 * Receives the outcome of the cloud save flow run by CloudSaveUtils.
 */
public interface CloudSyncListener {

    void onCloudSyncInitialized(boolean success);

    void onCloudSyncComplete(boolean success);

    void onDataCommitComplete(boolean success);
}
