/*
 * Acts as the single Unity Ads listener and passes each callback on to the receiver registered for
 * that placement, kept in a static map. getListener hands out one shared instance, and register
 * fills the map. Ready, start and finish callbacks reach only the receiver for their zone, while
 * an error reaches every registered receiver. Each callback calls clearState before it forwards.
 */
package com.taltavik.riextensions.admanager.implementations.adapters;

import com.taltavik.riextensions.utilities.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards Unity Ads callbacks to the receiver registered for each placement.
 */
public class AdCacheRegistry implements IUnityAdsListener {
    /**
     * Created lazily by register, so it is null until the first registration. Each zone
     * holds one receiver, and registering again replaces it.
     */
    private static Map<String, IUnityAdsListener> receivers;
    private static AdCacheRegistry instance = null;

    /**
     * The constructor records itself as the shared instance, and getListener creates it on the
     * first call.
     */
    private AdCacheRegistry() {
        instance = this;
    }

    public static AdCacheRegistry getListener() {
        if (instance == null) {
            instance = new AdCacheRegistry();
        }
        return instance;
    }

    public static void register(String zone, IUnityAdsListener receiver) {
        if (receivers == null) {
            receivers = new HashMap<String, IUnityAdsListener>();
        }
        // Registering the same zone twice keeps only the later receiver.
        receivers.put(zone, receiver);
        log("Registering receiver for " + zone);
    }

    @Override
    public void onUnityAdsReady(String zone) {
        log("onUnityAdsReady(" + zone + ")");
        clearState();
        try {
            // If no receiver is registered for the zone, or nothing has been registered yet, the
            // NullPointerException is caught and only logged.
            receivers.get(zone).onUnityAdsReady(zone);
        } catch (NullPointerException e) {
            log("No receiver for " + zone);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String zone) {
        log("onUnityAdsError(" + error + "," + zone + ")");
        clearState();
        // The failing zone is passed unchanged to every receiver, so each one sees errors for
        // other zones as well. An exception in one receiver does not stop the rest.
        for (String zoneIdentifier : receivers.keySet()) {
            try {
                receivers.get(zoneIdentifier).onUnityAdsError(error, zone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUnityAdsStart(String zone) {
        log("onUnityAdsStart(" + zone + ")");
        clearState();
        try {
            receivers.get(zone).onUnityAdsStart(zone);
        } catch (NullPointerException e) {
            // Goes straight to Logger, so this line lacks the adapter prefix.
            Logger.log("No receiver for " + zone);
        }
    }

    @Override
    public void onUnityAdsFinish(String zone, UnityAds.FinishState finishState) {
        log("onUnityAdsFinish(" + zone + "," + finishState + ")");

        clearState();

        try {
            receivers.get(zone).onUnityAdsFinish(zone, finishState);
        }catch (NullPointerException e) {
            log("No receiver for " + zone);
        }

    }

    public static void clearState() {
    }

    private static void log(final String message) {
        Logger.log("UnityAdsAdapter >>> " + message);
    }
}
