package com.taltavik.riextensions.admanager.promo;

import android.content.Context;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds promo spot layout parsed from the promo action JSON; all state is static, so there is one
 * active promo configuration per process.
 */
public class PromoAnimationManager2 {
    public static Callback listener;
    protected static int selectedSpotIndex;
    protected static int selectedSpot;
    protected static boolean isActive = false;
    protected static JSONArray actions;
    protected static float importScale;
    private static boolean isRegistering = false;

    public static File assetDir, cacheDir;

    public interface Callback {
        void onComplete();
    }

    /**
     * Fixed set of spot names; loadSpots only fills in spots whose name matches one of these, and
     * JSON entries with any other name are ignored.
     */
    public static PromoSpot spots[] = new PromoSpot[]{
            new PromoSpot("menu", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("level_select", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("character_select",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("level_loading", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("level_pause",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("level_complete",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("level_over", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("help", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
            new PromoSpot("credits", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
    };

    /**
     * Returns the app-private directory of that name, which Context.getDir creates if absent;
     * AppState.activity must already be set.
     */
    public static String getDirPath(String name) {
        Context context = (Context) AppState.activity;
        return context.getDir(name, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Rebuilds spots from scratch so values from a previous action never leak into spots the new
     * JSON omits; a spot absent from the JSON keeps default scale 1,1 and null animation.
     */
    @SneakyThrows
    protected static void loadSpots(JSONObject json) {
        JSONArray spotsJson = json.getJSONArray("spots");
        spots = new PromoSpot[]{
                new PromoSpot("menu", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("level_select", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("character_select",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("level_loading", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("level_pause",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("level_complete",false, null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("level_over", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("help", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
                new PromoSpot("credits", false,null, 0, 0, 0, 1, 1, null, null, 0, 0, null,0,0, 0, null, null, null, 0,0, null),
        };
        // name, animation, position, rotation and scale are required for every entry; a missing
        // key or a pair without a comma throws, and SneakyThrows lets that escape to the caller.
        for (int x = 0; x < spotsJson.length(); x++) {
            JSONObject spotJson = spotsJson.getJSONObject(x);
            String spot = spotJson.getString("name");
            String animation = spotJson.getString("animation");

            String isNativeAd = "false";

            boolean isVideo = false;

            String drawableType = null, drawableBone = null, adBone = null, triggerAnimationLarge = null, triggerAnimationSmall = null, popUpAnimation = null, transitionAnimation = null;
            int drawableX = 0, drawableY = 0, adBoneX = 0, adBoneY = 0, adBoneRotation = 0, adDuration = 0, adLoops = 0;


            String key = "has native ad";
            String value = "false";
            Logger.log(key + " " + value);
            if (spotJson.has("isNativeAd")) {
                isNativeAd = spotJson.getString("isNativeAd");
            }
            // Native-ad fields are read only when isNativeAd parses as true; otherwise they stay
            // null or 0 even if present in the JSON.
            if (Boolean.parseBoolean(isNativeAd)) {
                if (spotJson.has("drawableType")) {
                    drawableType = spotJson.getString("drawableType");
                    key = "has drawable type";
                    value = drawableType;
                    Logger.log(key + " " + value);
                }
                if (spotJson.has("drawableBone")) {
                    drawableBone = spotJson.getString("drawableBone");
                    key = "has drawable bone";
                    value = drawableBone;
                    Logger.log(key + " " + value);
                }
                if (spotJson.has("drawableDimensions")) {
                    String value1 = spotJson.getString("drawableDimensions");
                    // Dimensions are "width,height" integers, e.g. "300,250" gives drawableX 300
                    // and drawableY 250.
                    drawableX = Integer.parseInt(value1.split(",")[0]);
                    drawableY = Integer.parseInt(value1.split(",")[1]);
                    key = "has drawable dimensions";
                    value = value1;
                    Logger.log(key + " " + value);
                }
                if (spotJson.has("adBone")) {
                    adBone = spotJson.getString("adBone");
                }
                if (spotJson.has("adBoneRotation")) {
                    adBoneRotation = Integer.parseInt(spotJson.getString("adBoneRotation"));
                }
                if (spotJson.has("adDimensions")) {
                    String value1 = spotJson.getString("adDimensions");
                    adBoneX = Integer.parseInt(value1.split(",")[0]);
                    adBoneY = Integer.parseInt(value1.split(",")[1]);
                }
                if (spotJson.has("triggerAnimationSmall")) {
                    triggerAnimationSmall = spotJson.getString("triggerAnimationSmall");
                }
                if (spotJson.has("triggerAnimationLarge")) {
                    triggerAnimationLarge = spotJson.getString("triggerAnimationLarge");
                }
                if (spotJson.has("popUpAnimation")) {
                    popUpAnimation = spotJson.getString("popUpAnimation");
                }
                if (spotJson.has("transitionAnimation")) {
                    transitionAnimation = spotJson.getString("transitionAnimation");
                }
                if (spotJson.has("adDuration")) {
                    adDuration = Integer.parseInt(spotJson.getString("adDuration"));
                }
                if (spotJson.has("adLoops")) {
                    adLoops = Integer.parseInt(spotJson.getString("adLoops"));
                }
                if (spotJson.has("isVideo")) {
                    isVideo = Boolean.parseBoolean(spotJson.getString("isVideo"));
                }
            }
            String position = spotJson.getString("position");
            // Position is "x,y" in integers, e.g. "120,-40"; scale below is a float pair such as
            // "0.5,0.5".
            int x1 = Integer.parseInt(position.split(",")[0]);
            int y = Integer.parseInt(position.split(",")[1]);
            int rotate = Integer.parseInt(spotJson.getString("rotation"));

            String scale = spotJson.getString("scale");
            float scaleX = Float.parseFloat(scale.split(",")[0]);
            float scaleY = Float.parseFloat(scale.split(",")[1]);

            log("Spot to be loaded (" + spot + "," + animation + ", " + x1 + ", " + y + ", " + rotate + ", " + scaleX + ", " + scaleY + "," + drawableBone + ")");

            // Every spot with a matching name is overwritten, so a later JSON entry with the same
            // name replaces an earlier one.
            for (int i = 0; i < spots.length; i++) {
                PromoSpot s = spots[i];
                if (s.name.equals(spot)) {
                    s.animation = animation;
                    s.x = x1;
                    s.y = y;
                    s.rotation = rotate;
                    s.scaleX = scaleX;
                    s.scaleY = scaleY;
                    s.isNativeAd = Boolean.parseBoolean(isNativeAd);
                    s.drawableType = drawableType;
                    s.drawableBone = drawableBone;
                    s.drawableWidth = drawableX;
                    s.drawableHeight = drawableY;
                    s.adBone = adBone;
                    s.adWidth = adBoneX;
                    s.adHeight = adBoneY;
                    s.adBoneRotation = adBoneRotation;
                    s.popUpAnimation = popUpAnimation;
                    s.triggerAnimationSmall = triggerAnimationSmall;
                    s.triggerAnimationLarge = triggerAnimationLarge;
                    s.adDuration = adDuration;
                    s.adLoops = adLoops;
                    s.transitionAnimation = transitionAnimation;
                    s.isVideo = isVideo;
                    log("Spot loaded " + s);
                }
            }
        }
    }

    /**
     * Copies or downloads every listed file into the promoAnim directory, then marks the action
     * registered and, when isActionChanged, loads actions, spots and import_scale and notifies
     * listener.
     */
    public static void register(JSONObject promoAction, boolean isActionChanged) {

        // Re-entry guard; a call arriving while another registration runs is dropped, not queued.
        if (isRegistering) {
            return;
        }
        isRegistering = true;
        // Clears previous files and saved prefs first, so a failure part way leaves no stale promo
        // behind.
        unregister(promoAction);

        log("Registering promoAction " + promoAction);
        try {

            // Saved before files are fetched; the flagged copy is saved again once all files
            // succeed.
            Utility.savePref("promo_action_json", promoAction.toString());
            JSONArray files = promoAction.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                String path = files.getString(i);
                // Files are stored flat by their last path segment, so two paths ending in the
                // same name overwrite each other.
                String name = path.substring(path.lastIndexOf('/') + 1);
                String successPath = getDirPath("promoAnim") + "/" + name;
                // Paths beginning with "assets/" come from the APK; anything else is treated as a
                // URL to download.
                if (path.startsWith("assets/")) {
                    if (!Utility.copyFileFromAssets2(path, successPath)) {
                        log("Failed to copy file " + path);
                        // On any single file failure everything is rolled back.
                        unregister(promoAction);
                        promoAction.remove("promo_action_isregistered");
                        // isRegistering is cleared before this early return, so later register
                        // calls still run.
                        isRegistering = false;
                        return;
                    }
                } else {
                    if (!Utility.downloadFile(path, successPath)) {
                        log("Failed to download file " + path);
                        unregister(promoAction);
                        promoAction.remove("promo_action_isregistered");
                        isRegistering = false;
                        return;
                    }
                }
            }

            // Stored as the string "true", not a JSON boolean.
            promoAction.put("promo_action_isregistered", "true");
            Utility.savePref("promo_action_json", promoAction.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        log("Promo Action registered " + promoAction);
        if (isActionChanged) {
            try {
                actions = promoAction.getJSONArray("actions");
                loadSpots(promoAction);
                importScale = Float.parseFloat(promoAction.getString("import_scale"));
                // listener must be set before an action change arrives; a null listener throws
                // here, is caught, and storeData below is skipped.
                listener.onComplete();
                PromoAnimationManager.storeData(assetDir, cacheDir,actions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                loadSpots(promoAction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isRegistering = false;
    }

    /**
     * Deletes all downloaded promo files and the saved action, and resets the selection indices to
     * -1.
     */
    public static void unregister(JSONObject promoAction) {
        try {
            log("Unregistering " + promoAction);
            Utility.deleteRecursive(new File(getDirPath("promoAnim")));
            Utility.removePref("promo_action_json");
            isActive = false;
            selectedSpotIndex = selectedSpot = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String s) {
        Logger.log("PromoAnimationManager.java >>> " + s);
    }
}
