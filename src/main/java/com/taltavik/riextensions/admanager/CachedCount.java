package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PrefsStorage;

/**
 * Per-placement counter persisted in PrefsStorage under a key built from base name, placement and
 * ad type.
 */
class CachedCount {


    public String storageKey;
    public String adType;
    public int ignoreCount;
    public int timeOut;
    public boolean isIgnored;
    public String adUnitId;
    public boolean isUnfilled;
    public String placement;
    public int mddleCount;
    public boolean resetRequested;

    public CachedCount(String adType, int max, int mddleCount, String adUnitId) {
        this.adType = adType;
        this.timeOut = max;
        this.ignoreCount = mddleCount;
        this.mddleCount = mddleCount;
        this.isIgnored = false;
        this.adUnitId = adUnitId;
    }

    /**
     * Must be called before saveInitialIgnoreCount, since storageKey stays null until then; it also reloads
     * ignoreCount from storage.
     */
    CachedCount forPlacement(String placementId, boolean resetRequested) {
        placement = placementId;
        storageKey = generateKey(adType, placementId);
        this.resetRequested = resetRequested;
        ignoreCount = getCount(resetRequested);
        return this;
    }

    private String generateKey(String adType, String placementId) {
        // An empty placement id gives "adType_adUnitId"; otherwise "adType_placement_adUnitId".
        return placementId.equals("") ? adType + "_" + adUnitId : adType + "_" + placementId + "_" + adUnitId;

    }

    private int getCount(boolean resetRequested) {


        int ignoreCount;
        if (resetRequested) {
            Logger.log("<<CachedCount>> Resetting cached ignoreCount in storage for " + storageKey);
            ignoreCount = mddleCount;
            // A reset removes the stored value rather than writing the default, so the next read
            // without reset falls back to mddleCount.
            PrefsStorage.remove(storageKey);
            Logger.log("<<CachedCount>> Value in storage = " + PrefsStorage.getString(storageKey, "INVALID"));
        } else {
            String value = PrefsStorage.getString(storageKey, String.valueOf(mddleCount));
            // A stored value that is not an integer throws NumberFormatException to the caller.
            ignoreCount = Integer.parseInt(value);
            Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + ignoreCount + ")");
        }
        return ignoreCount;
    }

    /**
     * Writes the default to storage but leaves the in-memory ignoreCount unchanged.
     */
    void resetIgnoreCount() {
        Logger.log("<<CachedCount>>Resetting");
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + mddleCount + ")");
        if (storageKey != null)
            PrefsStorage.putString(storageKey, String.valueOf(mddleCount));
    }

    void saveInitialIgnoreCount() {
        Logger.log("<<CachedCount>> Saving cache ignoreCount in storage");
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + ignoreCount + ")");
        PrefsStorage.putString(storageKey, String.valueOf(ignoreCount));
    }
}
