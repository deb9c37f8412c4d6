// Stand-in for the Unity Ads SDK (outside SDK, not available here).
package com.unity3d.ads;

import android.app.Activity;

/**
 * Initialize answers with a blank ad ready for the default placement; show reports start, then
 * finish as SKIPPED (COMPLETED only when a test passes it to finish()).
 */
public class UnityAds {
    public static final String DEFAULT_PLACEMENT = "defaultVideoAndPictureZone";

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;
    private static String gameId;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        if (gameId == null || gameId.isEmpty()) {
            ready = false;
            if (listener != null) listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "gameId is empty");
            return;
        }
        ready = true;
        // This is called before initialize returns; Unity Ads calls onUnityAdsReady later, once an
        // ad has loaded.
        if (listener != null) listener.onUnityAdsReady(DEFAULT_PLACEMENT);
    }

    public static boolean isInitialized() {
        return gameId != null;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        finish(FinishState.SKIPPED);
    }

    public static void finish(FinishState state) {
        if (!ready) {
            if (listener != null) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            return;
        }
        if (listener != null) {
            listener.onUnityAdsStart(DEFAULT_PLACEMENT);
            listener.onUnityAdsFinish(DEFAULT_PLACEMENT, state);
        }
    }
}
