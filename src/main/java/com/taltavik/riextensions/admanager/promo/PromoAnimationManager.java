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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks one promo not yet installed, copies its assets from the APK into a local directory and
 * loads its actions.
 */
public class PromoAnimationManager {

    public static boolean promoReady;
    public static String promoName;
    private static String promoDir;
    private static File atlasFile;
    private static File pngFile;
    private static File jsonFile;
    private static File actionsFile;
    private static String line;

    public static void initPromo() {
        log("init called");
        setupPaths();
        // setupPaths chooses promoName, and picking a promo also increments its shown counter.
        if (promoName != null) {
            copyAssets(promoName);
            // Overwrites any entries storeData put earlier; the actions entry here is a File, not
            // the JSONArray storeData stores.
            data.put("actions", getFile("actions"));
            data.put("textureAtlas", getFile("textureAtlas"));
            data.put("skeletonJson", getFile("skeletonJson"));
            loadActions();
        } else {
            promoReady = false;
        }

    }

    private static void loadActions() {

        try {
            JSONObject jObject = null;
            StringBuilder json = new StringBuilder();
            try {
                // Reads actions.json straight from assets, not from the copy written by
                // copyAssets.
                InputStream in = ((Context) AppState.activity).getAssets().open("promoanimoffline/" + promoName + "/actions.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
            } catch (IOException e) {
                log("failed to read actions json");
                e.printStackTrace();
            }
            // If reading failed, the builder is empty and this throws JSONException, which is
            // caught below, leaving the previous actions in place.
            jObject = new JSONObject(json.toString());
            log("actions = " + jObject.toString());
            PromoAnimationManager2.actions = jObject.getJSONArray("actions");
            // import_scale must be a numeric string, or NumberFormatException escapes this method.
            PromoAnimationManager2.importScale = Float.parseFloat(jObject.getString("import_scale"));
            PromoAnimationManager2.loadSpots(jObject);
        } catch (JSONException e) {
            log("Invalid action Json Object");
            e.printStackTrace();
        }

    }

    private static void setupPaths() {
        promoDir = PromoAnimationManager2.getDirPath("promoanimoffline");
        promoReady = false;
        promoName = selectPromoToShow();
        // The file paths do not include the promo name, so each promo overwrites the previous
        // one's copies.
        atlasFile = new File(promoDir + "/skeleton.atlas");
        pngFile = new File(promoDir + "/skeleton.png");
        jsonFile = new File(promoDir + "/skeleton.json");
        actionsFile = new File(promoDir + "/actions.json");
    }

    public static void storeData(File atlas, File json, JSONArray actions) {
        data.put("actions", actions);
        data.put("textureAtlas", atlas);
        data.put("skeletonJson", json);
    }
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
    public static void copyAssets(String name) {

        log(" " + name);
        String assetDir = "promoanimoffline/" + name;

        try {
            // Each asset is copied in its own try so one missing file does not stop the others; a
            // failure leaves its stream open.
            InputStream in = ((Context) AppState.activity).getAssets().open(assetDir + "/skeleton.png");
            OutputStream out = new FileOutputStream(pngFile);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            log("skeleton png created");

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
            log("skeleton json created");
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
            log("skeleton atlas created");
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
            log("actions json creted");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Set even when some or all copies failed.
        promoReady = true;
    }

    public static String selectPromoToShow() {
        String animToPromote = null;
        String installedApps;
        installedApps = getInstalledApps();
        log("getAnimationToPromote : installedApps = " + installedApps);
        if (installedApps != null) {
            // Package names are matched exactly against the semicolon-separated list.
            List<String> items = Arrays.asList(installedApps.split(";"));
            // Stored counts must be integer strings or NumberFormatException is thrown.
            int alphaGuns_promoCount = Integer.parseInt(Utility.loadString("alphaguns_promo_count", "0"));
            int ja2_promoCount = Integer.parseInt(Utility.loadString("ja2_promo_count", "0"));
            int bmx_promoCount = Integer.parseInt(Utility.loadString("bmxkid_promo_count", "0"));
            int as2_promoCount = Integer.parseInt(Utility.loadString("as2_promo_count", "0"));
            int ja_promoCount = Integer.parseInt(Utility.loadString("ja_promo_count", "0"));
            // Promos are tried in a fixed priority order, each shown at most 10 times; the first
            // eligible one wins and only its counter goes up.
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
                log("Nothing to promote");
            }
        }
        return animToPromote;
    }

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
            // Drops the trailing ";"; if no app matched, the list is empty, substring(0, -1)
            // throws, and null is returned, so nothing is promoted.
            installedApps = appList.substring(0, appList.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedApps;
    }

    public static void log(String message) {
        Logger.log("<<Container>> " + message);
    }
    public static KeyValueDictionary data = new KeyValueDictionary();

}
