/*
 * Fetches a house ad from the ad server and keeps its image, text, click target and beacon list in
 * instance fields. isAdAvailable does all of the network work and must succeed before showAd is
 * called. showAd then passes the text, click URL and beacons as Intent extras, and the image
 * through the static cachedBitmap. loadAd does nothing for this provider.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.taltavik.riextensions.AppState;

import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSideAd extends AdProvider {
    /**
     * Static so the activity started by showAd can read the image without a bitmap in the Intent;
     * each showAd call overwrites it.
     */
    public static Bitmap cachedBitmap;
    public Bitmap bitmap = null;                //bitmap of the current ad
    public String bitmapUrl = null;             //url of the bitmap we are displaying
    public String text = null;                  //text of the ad to be displayed if result is text based ad
    public String clickUrl = null;              //url we should visit if user clicks the ad
    public String[] beaconUrls = null;          //urls of the beacons we need to visit for this ad
    /**
     * Set from the "action" field of each action entry, so the last entry decides; true only for
     * the exact string "1".
     */
    public boolean openOnClick = false;
    private boolean loaded = false;

    public static void init() {
        Logger.log("serversidead init");
    }

    /**
     * Posts the common parameters plus adLocation=spot and parses the JSON reply. Returns true
     * only when the reply has text, or an image whose bitmap downloaded, plus a non-blank click
     * URL and a readable beacon array. Any exception is caught and yields false. layout is not
     * used.
     */
    @Override
    public boolean isAdAvailable(String spot, String layout) {
        Logger.log("cache serversidead ad");
        boolean isAdAvailable = false;
        try {
            KeyValueDictionary d = Utility.buildParams();
            d.put("adLocation", spot);
            String url = "https://www.adserver.example/adManager/serverside/ad.php?gaID=0";
            String q = Utility.buildQueryString(d);
            String response = Utility.sendHttpRequest(url, q, "POST");
            // responses shorter than 10 characters are ignored
            if (response != null && response.length() >= 10) {
                JSONObject j = new JSONObject(response);
                JSONArray renderArray = j.getJSONArray("render");
                // Only "image" and "text" entries are read; when several share a type, the later
                // one overwrites the earlier.
                for (int i = 0; i < renderArray.length(); i++) {
                    JSONObject ad = renderArray.getJSONObject(i);
                    String type = ad.getString("type");
                    if (type.equals("image")) {
                        bitmapUrl = ad.getString("url");
                        Logger.log("-----serverSideAd bitmapUrl = " + bitmapUrl);
                    } else if (type.equals("text")) {
                        text = ad.getString("text");
                        Logger.log("-----serverSideAd text = " + text);
                    }
                }
                bitmap = Utility.downloadBitmap(bitmapUrl);
                if ((bitmapUrl != null && bitmap != null) || text != null) {
                    JSONArray actionArray = j.getJSONArray("action");
                    for (int i = 0; i < actionArray.length(); i++) {
                        JSONObject action = actionArray.getJSONObject(i);
                        String type = action.getString("type");
                        if (type.equals("url")) {
                            clickUrl = action.getString("url");
                            Logger.log("----clickUrl in cacheAd = " + clickUrl);
                        }
                        // org.json's getString throws rather than returning null when a key is
                        // missing, so an action without "action" ends in the catch and the ad
                        // counts as unavailable.
                        if (action.getString("action") != null) {
                            openOnClick = action.getString("action").equals("1");
                        }
                    }
                    // A click URL of only spaces, such as "  ", counts as missing and leaves the
                    // result false.
                    if (clickUrl != null && !clickUrl.trim().equals("")) {
                        JSONArray beaconArray = j.getJSONArray("beacon");
                        beaconUrls = new String[beaconArray.length()];
                        for (int i = 0; i < beaconUrls.length; i++) {
                            beaconUrls[i] = beaconArray.getString((i));
                        }
                        isAdAvailable = true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
        }
        return isAdAvailable;
    }

    /**
     * Shows the ad full-screen in ServerSideAdActivity, which takes the image from cachedBitmap.
     */
    @Override
    public void showAd() {
        // Expects isAdAvailable to have returned true first; the extras carry whatever values that
        // call stored.
        cachedBitmap = bitmap;
        Intent intent = new Intent((Context) AppState.activity, ServerSideAdActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("clickUrl", clickUrl);
        intent.putExtra("beacons", beaconUrls);
        ((Context) AppState.activity).startActivity(intent);
    }

    @Override
    public void loadAd() {
    }
}
