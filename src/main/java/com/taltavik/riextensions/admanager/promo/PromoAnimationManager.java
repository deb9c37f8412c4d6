/*
 * Two static paths feed one shared promo state. The offline path in initPromo runs setupPaths to
 * choose a promo and fix the target files, then copyAssets to write them out of the APK, and then
 * parses actions.json into actions, importScale and spots. The register path takes a promo action
 * JSON and wipes the old promoAnim directory through unregister. It then fetches every listed file
 * into that directory and reloads spots, and optionally actions, importScale and the listener
 * callback. Both paths read and write the same static fields, so whichever runs last decides the
 * layout held in spots.
 */
package com.taltavik.riextensions.admanager.promo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one promo not yet installed, copies its assets from the APK into a local directory and
 * loads its actions. Also holds the promo spot layout parsed from the promo action JSON; all state
 * is static, so there is one active promo configuration per process.
 */
public class PromoAnimationManager {

    /**
     * Cleared by setupPaths and set by copyAssets once all four copies have been tried, even if
     * some failed; initPromo clears it again when no promo was chosen.
     */
    public static boolean promoReady;
    /**
     * Asset folder name under promoanimoffline/ in the APK; null when selectPromoToShow finds
     * nothing to promote.
     */
    public static String promoName;
    /**
     * Private app directory from getDirPath; the four File fields below use fixed names inside it,
     * so each newly chosen promo overwrites the files of the previous one.
     */
    private static String promoDir;
    private static File atlasFile;
    private static File pngFile;
    private static File jsonFile;
    private static File actionsFile;
    /**
     * Static scratch field that holds the current line while loadActions reads actions.json.
     */
    private static String line;

    /**
     * setupPaths must run before copyAssets, because it picks promoName and sets the File targets
     * that copyAssets writes and getFile returns. Each call also uses up one of the chosen promo's
     * ten shows, since selectPromoToShow increments and saves its counter.
     */
    public static void initPromo() {
        logOffline("init called");
        setupPaths();
        if (promoName != null) {
            copyAssets(promoName);
            // Here data gets File objects under all three keys, while storeData puts a JSONArray
            // under "actions".
            data.put("actions", getFile("actions"));
            data.put("textureAtlas", getFile("textureAtlas"));
            data.put("skeletonJson", getFile("skeletonJson"));
            loadActions();
        } else {
            promoReady = false;
        }

    }

    /**
     * Reads actions.json straight from the APK assets, not from the copy in promoDir, and from it
     * sets actions, importScale and the spot layout.
     */
    private static void loadActions() {

        try {
            JSONObject jObject = null;
            StringBuilder json = new StringBuilder();
            try {
                InputStream in = ((Context) AppState.activity).getAssets().open("promoanimoffline/" + promoName + "/actions.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
            } catch (IOException e) {
                logOffline("failed to read actions json");
                e.printStackTrace();
            }
            jObject = new JSONObject(json.toString());
            logOffline("actions = " + jObject.toString());
            actions = jObject.getJSONArray("actions");
            // import_scale is fetched as a string and parsed, so "0.5" gives 0.5f; text that is
            // not a number throws NumberFormatException, which the JSONException catch does not
            // cover.
            importScale = Float.parseFloat(jObject.getString("import_scale"));
            // loadSpots comes last, so a missing actions array or a bad import_scale stops the
            // method before the spot layout is replaced.
            loadSpots(jObject);
        } catch (JSONException e) {
            logOffline("Invalid action Json Object");
            e.printStackTrace();
        }

    }

    /**
     * promoReady is cleared before choosing, so it cannot stay true from an earlier call while
     * this one is still copying or has found nothing.
     */
    private static void setupPaths() {
        promoDir = getDirPath("promoanimoffline");
        promoReady = false;
        // Choosing a promo has a side effect: it increments and saves that promo's show counter.
        promoName = selectPromoToShow();
        atlasFile = new File(promoDir + "/skeleton.atlas");
        pngFile = new File(promoDir + "/skeleton.png");
        jsonFile = new File(promoDir + "/skeleton.json");
        actionsFile = new File(promoDir + "/actions.json");
    }

    /**
     * The caller supplies the objects; register passes assetDir and cacheDir as the atlas and
     * skeleton json.
     */
    public static void storeData(File atlas, File json, JSONArray actions) {
        data.put("actions", actions);
        data.put("textureAtlas", atlas);
        data.put("skeletonJson", json);
    }
    /**
     * Matches case-insensitively, so "TEXTUREATLAS" also returns atlasFile. Any other name,
     * including one meant for the png, gives null, and every result is null until setupPaths has
     * run.
     */
    public static File getFile(String dataType) {
        File file = null;
        if (dataType.equalsIgnoreCase("actions")) {
            file = actionsFile;
        } else if (dataType.equalsIgnoreCase("textureAtlas")) {
            file = atlasFile;
        } else if (dataType.equalsIgnoreCase("skeletonJson")) {
            file = jsonFile;
        }
        return file;
    }
    /**
     * Needs setupPaths first: the output Files are its fields, and if they are null
     * FileOutputStream throws, which each catch only prints. The four copies sit in separate try
     * blocks, so one missing asset does not stop the others.
     */
    public static void copyAssets(String name) {

        logOffline(" " + name);
        String assetDir = "promoanimoffline/" + name;

        try {
            InputStream in = ((Context) AppState.activity).getAssets().open(assetDir + "/skeleton.png");
            OutputStream out = new FileOutputStream(pngFile);

            // Copies in 4096-byte chunks; read returns -1 at end of stream, and only the byte
            // count actually read is written, so the last partial chunk is not padded.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            logOffline("skeleton png created");

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            InputStream in = ((Context) AppState.activity).getAssets().open(assetDir + "/skeleton.json");
            OutputStream out = new FileOutputStream(jsonFile);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            logOffline("skeleton json created");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            InputStream in = ((Context) AppState.activity).getAssets().open(assetDir + "/skeleton.atlas");
            OutputStream out = new FileOutputStream(atlasFile);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            logOffline("skeleton atlas created");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            InputStream in = ((Context) AppState.activity).getAssets().open(assetDir + "/actions.json");
            OutputStream out = new FileOutputStream(actionsFile);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            logOffline("actions json creted");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        promoReady = true;
    }

    /**
     * Walks a fixed priority list and returns the first promo whose package id is absent from the
     * installed list and whose saved counter is below 10, after incrementing and saving that
     * counter. For example, with jungleadventures2 installed and alphaguns_promo_count at "3", the
     * result is "alphaguns" and the count is saved as "4". Once every candidate is installed or at
     * 10 the result is null. A null installed list also gives null, and no counter changes.
     */
    public static String selectPromoToShow() {
        String animToPromote = null;
        String installedApps;
        installedApps = getInstalledApps();
        logOffline("getAnimationToPromote : installedApps = " + installedApps);
        if (installedApps != null) {
            // Splitting on ";" yields whole package ids, so contains matches an exact id, not a
            // prefix.
            List<String> items = Arrays.asList(installedApps.split(";"));
            // Counters are stored as strings that default to "0"; a stored value that is not an
            // integer throws NumberFormatException out of this method.
            int alphaGuns_promoCount = Integer.parseInt(Utility.loadString("alphaguns_promo_count", "0"));
            int ja2_promoCount = Integer.parseInt(Utility.loadString("ja2_promo_count", "0"));
            int bmx_promoCount = Integer.parseInt(Utility.loadString("bmxkid_promo_count", "0"));
            int as2_promoCount = Integer.parseInt(Utility.loadString("as2_promo_count", "0"));
            int ja_promoCount = Integer.parseInt(Utility.loadString("ja_promo_count", "0"));
            if (!items.contains("com.taltavik.jungleadventures2") && ja2_promoCount < 10) {
                animToPromote = "jungleadventures2";
                ja2_promoCount++;
                Utility.savePref("ja2_promo_count", "" + ja2_promoCount);
            } else if (!items.contains("com.taltavik.alphaguns") && alphaGuns_promoCount < 10) {
                animToPromote = "alphaguns";
                alphaGuns_promoCount++;
                Utility.savePref("alphaguns_promo_count", "" + alphaGuns_promoCount);
            } else if (!items.contains("com.taltavik.jungleadventures") && ja_promoCount < 10) {
                animToPromote = "jungleadventures";
                ja_promoCount++;
                Utility.savePref("ja_promo_count", "" + ja_promoCount);
            } else if (!items.contains("com.taltavik.adventurestory2") && as2_promoCount < 10) {
                animToPromote = "adventurestory2";
                as2_promoCount++;
                Utility.savePref("as2_promo_count", "" + as2_promoCount);
            } else if (!items.contains("com.taltavik.bmxkid") && bmx_promoCount < 10) {
                animToPromote = "bmxkid";
                bmx_promoCount++;
                Utility.savePref("bmxkid_promo_count", "" + bmx_promoCount);
            } else {
                logOffline("Nothing to promote");
            }
        }
        return animToPromote;
    }

    /**
     * Joins non-system package ids with ";" and drops the trailing separator. If no package
     * qualifies, substring(0, -1) throws, the catch prints it, and the method returns null, which
     * selectPromoToShow treats as nothing to promote.
     */
    private static String getInstalledApps() {
        String installedApps = null;
        try {
            List<ApplicationInfo> packages = ((Activity) AppState.activity).getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);
            String appList = "";
            for (int i = 0; i < packages.size(); i++) {

                ApplicationInfo packageInfo = packages.get(i);

                // system apps are left out of the list
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                    appList += packageInfo.packageName + ";";
                }
            }
            installedApps = appList.substring(0, appList.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedApps;
    }

    public static void logOffline(String message) {
        Logger.log("<<Container>> " + message);
    }
    /**
     * Shared store that initPromo and storeData fill under the keys "actions", "textureAtlas" and
     * "skeletonJson".
     */
    public static KeyValueDictionary data = new KeyValueDictionary();

    /**
     * Called by register after a changed action has been loaded; if it is unset, the
     * NullPointerException is caught there and storeData is skipped.
     */
    public static Callback listener;
    /**
     * Both are set to -1 by unregister.
     */
    protected static int selectedSpotIndex;
    protected static int selectedSpot;
    protected static boolean isActive = false;
    protected static JSONArray actions;
    protected static float importScale;
    /**
     * Re-entry guard for register; it is cleared at the end of the method and before each early
     * return after a failed fetch, so later calls can still run.
     */
    private static boolean isRegistering = false;

    /**
     * register passes these to storeData as the atlas and skeleton json; nothing in this class
     * assigns them.
     */
    public static File assetDir, cacheDir;

    public interface Callback {
        void onComplete();
    }

    /**
     * Default layout with one entry for each of the nine supported spot names. loadSpots rebuilds
     * these same defaults before applying the JSON, so a spot the JSON leaves out goes back to
     * these values.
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
     * Context.getDir creates the directory if it is missing, so the returned path exists; a null
     * AppState.activity makes this throw NullPointerException.
     */
    public static String getDirPath(String name) {
        Context context = (Context) AppState.activity;
        return context.getDir(name, Context.MODE_PRIVATE).getPath();
    }

    /**
     * SneakyThrows lets the JSONException thrown by the getters leave the method without a throws
     * clause; loadActions and register catch it.
     */
    @SneakyThrows
    protected static void loadSpots(JSONObject json) {
        // The spots array is required; if it is missing, the method throws before the array is
        // replaced and the previous layout stays.
        JSONArray spotsJson = json.getJSONArray("spots");
        // The array is rebuilt before the loop, so settings from an earlier load never survive for
        // spots this JSON omits.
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
        // Entries are applied in JSON order onto the freshly built defaults.
        for (int x = 0; x < spotsJson.length(); x++) {
            JSONObject spotJson = spotsJson.getJSONObject(x);
            String spot = spotJson.getString("name");
            String animation = spotJson.getString("animation");

            // The native-ad fields are declared inside the loop, so each spot starts from null, 0
            // and false, and no native setting carries over from the spot before.
            String isNativeAd = "false";

            boolean isVideo = false;

            String drawableType = null, drawableBone = null, adBone = null, triggerAnimationLarge = null, triggerAnimationSmall = null, popUpAnimation = null, transitionAnimation = null;
            int drawableX = 0, drawableY = 0, adBoneX = 0, adBoneY = 0, adBoneRotation = 0, adDuration = 0, adLoops = 0;


            String key = "has native ad";
            String value = "false";
            Logger.log(key + " " + value);
            // isNativeAd is read as a string. Boolean.parseBoolean accepts only "true", in any
            // letter case, so "yes" or "1" leaves the spot non-native and its native fields
            // unread.
            if (spotJson.has("isNativeAd")) {
                isNativeAd = spotJson.getString("isNativeAd");
            }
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
                    // Dimensions have the form "width,height", so "300,250" gives drawableX 300
                    // and drawableY 250; text without a comma throws
                    // ArrayIndexOutOfBoundsException.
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
            // Position, rotation and scale are required for every spot. Integer.parseInt does not
            // trim, so "120,-40" gives x1 120 and y -40, but "120, -40" throws. Float.parseFloat
            // does trim, so a scale of "1, 1" still parses.
            String position = spotJson.getString("position");
            int x1 = Integer.parseInt(position.split(",")[0]);
            int y = Integer.parseInt(position.split(",")[1]);
            int rotate = Integer.parseInt(spotJson.getString("rotation"));

            String scale = spotJson.getString("scale");
            float scaleX = Float.parseFloat(scale.split(",")[0]);
            float scaleY = Float.parseFloat(scale.split(",")[1]);

            log("Spot to be loaded (" + spot + "," + animation + ", " + x1 + ", " + y + ", " + rotate + ", " + scaleX + ", " + scaleY + "," + drawableBone + ")");

            // Names are matched case-sensitively; a name outside the nine defaults is ignored, and
            // if the JSON lists a name twice, the later entry's values win.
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
     * isActionChanged chooses between a full reload (actions, spots, importScale, listener
     * callback and storeData) and a reload of spots alone.
     */
    public static void register(JSONObject promoAction, boolean isActionChanged) {

        if (isRegistering) {
            return;
        }
        isRegistering = true;
        // Unregistering deletes the promoAnim directory and the saved JSON before any new file is
        // fetched, so files from the previous action are cleared first.
        unregister(promoAction);

        log("Registering promoAction " + promoAction);
        try {

            // Saved before any file is fetched and without the registered flag; if a fetch then
            // fails, unregister removes this pref again.
            Utility.savePref("promo_action_json", promoAction.toString());
            JSONArray files = promoAction.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                String path = files.getString(i);
                // The destination is the last path segment inside promoAnim, so
                // "assets/promo/skeleton.png" becomes skeleton.png there, and two entries with the
                // same file name overwrite each other.
                String name = path.substring(path.lastIndexOf('/') + 1);
                String successPath = getDirPath("promoAnim") + "/" + name;
                // Entries starting with "assets/" are copied from the APK; any other entry goes to
                // Utility.downloadFile.
                if (path.startsWith("assets/")) {
                    if (!Utility.copyFileFromAssets(path, successPath)) {
                        log("Failed to copy file " + path);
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

            // The flag is the string "true" and is saved only after every listed file has been
            // fetched.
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
                // onComplete runs before storeData, and an exception in loadSpots or in parsing
                // import_scale skips both.
                listener.onComplete();
                storeData(assetDir, cacheDir,actions);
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
     * The promoAction argument is only logged; the method clears the promoAnim directory, the
     * saved pref, the active flag and the spot selection.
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
