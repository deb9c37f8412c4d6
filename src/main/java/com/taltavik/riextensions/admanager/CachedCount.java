package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PrefsStorage;

/**
 * Per-placement counter persisted in PrefsStorage under a key built from base name, placement and
 * ad type.
 */
class CachedCount {


    public String storageKey;
    public String baseName;
    public int count;
    public int maxCount;
    public boolean capReached;
    public String adType;
    public boolean pending;
    public String placement;
    public int defaultCount;
    public boolean resetRequested;

    public CachedCount(String baseName, int max, int defaultCount, String adType) {
        this.baseName = baseName;
        this.maxCount = max;
        this.count = defaultCount;
        this.defaultCount = defaultCount;
        this.capReached = false;
        this.adType = adType;
    }

    /**
     * Must be called before saveCount, since storageKey stays null until then; it also reloads
     * count from storage.
     */
    CachedCount forPlacement(String placementId, boolean resetRequested) {
        placement = placementId;
        storageKey = generateKey(baseName, placementId);
        this.resetRequested = resetRequested;
        count = getCount(resetRequested);
        return this;
    }

    private String generateKey(String baseName, String placementId) {
        // An empty placement id gives "base_adType"; otherwise "base_placement_adType".
        return placementId.equals("") ? baseName + "_" + adType : baseName + "_" + placementId + "_" + adType;

    }

    private int getCount(boolean resetRequested) {


        int count;
        if (resetRequested) {
            Logger.log("<<CachedCount>> Resetting cached count in storage for " + storageKey);
            count = defaultCount;
            // A reset removes the stored value rather than writing the default, so the next read
            // without reset falls back to defaultCount.
            PrefsStorage.remove(storageKey);
            Logger.log("<<CachedCount>> Value in storage = " + PrefsStorage.getString(storageKey, "INVALID"));
        } else {
            String value = PrefsStorage.getString(storageKey, String.valueOf(defaultCount));
            // A stored value that is not an integer throws NumberFormatException to the caller.
            count = Integer.parseInt(value);
            Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + count + ")");
        }
        return count;
    }

    /**
     * Writes the default to storage but leaves the in-memory count unchanged.
     */
    void resetCount() {
        Logger.log("<<CachedCount>>Resetting");
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + defaultCount + ")");
        if (storageKey != null)
            PrefsStorage.putString(storageKey, String.valueOf(defaultCount));
    }

    void saveCount() {
        Logger.log("<<CachedCount>> Saving cache count in storage");
        Logger.log("<<CachedCount>> (" + storageKey + ") value = (" + count + ")");
        PrefsStorage.putString(storageKey, String.valueOf(count));
    }
}
