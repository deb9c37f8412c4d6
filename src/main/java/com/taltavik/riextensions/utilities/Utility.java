/*
 * Static helpers that reach the app through AppState.context, which must hold the current Activity
 * before most calls, since many of them cast it to Activity or Context. They read app and device
 * facts (label, version, screen size, advertising ID), post notifications, and make HTTP GET and
 * form-encoded requests that answer a 301 or 302 with a new GET. They also download files and
 * bitmaps and keep strings in one lazily opened SharedPreferences file. buildParams gathers many
 * of these facts into a KeyValueDictionary, and buildQueryString flattens one into "&key=value"
 * text.
 */
package com.taltavik.riextensions.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.cloudsave.PreferenceMap;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.spaghetti.fast.intercept.RedirectTraffic;
import com.spaghetti.fast.utils.SdkHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class Utility {

  /**
   * Set by getPrefs on first use and kept for the life of the process; savePref, loadString and
   * removePref all go through it.
   */
  private static SharedPreferences sharedPrefs;

  public static String voidedPurchasesUrl;
  public static String validateIapUrl = "https://studio-backend.example/iap/validate_iap/google_api_connect.php", accessTokenUrl = "https://studio-backend.example/iap/validate_iap/access_token.txt";

  /**
   * Builds the address from the package name and the "voided_api_auth_token" config entry, so it
   * must be called again whenever either changes; if that entry is missing and get returns null,
   * the query ends with the text "null".
   */
  public static void refreshVoidedPurchasesUrl() {
    voidedPurchasesUrl = "http://127.0.0.1/androidpublisher/v2/applications/" + Utility.getPackageName2() + "/purchases/voidedpurchases?access_token=" + AppState.config.get("voided_api_auth_token");
  }

  // Game specific methods
  public static String getAppName() {
    // labelRes is the resource ID of the manifest label; it is 0 when the label was given as
    // literal text, and getString(0) then throws.
    ApplicationInfo applicationInfo = ((Context) AppState.context).getApplicationInfo();
    int stringId = applicationInfo.labelRes;
    return ((Context) AppState.context).getString(stringId);
  }

  public static String getVersionCode() {
    // Stays -1, and is returned as "-1", when the package lookup or the filtering throws.
    int versionCode = -1;
    try {
      PackageInfo pInfo = ((Context) AppState.context).getPackageManager().getPackageInfo(((Context) AppState.context).getPackageName(), 0);
      Utils.filterPackageInfo(pInfo);
      versionCode = pInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "" + versionCode;
  }

  public static String getVersionName() {
    String versionName = "";
    try {
      PackageInfo pInfo = ((Context) AppState.context).getPackageManager().getPackageInfo(((Context) AppState.context).getPackageName(), 0);
      Utils.filterPackageInfo(pInfo);
      // The "" prefix turns a null versionName into the text "null" rather than returning null.
      versionName = "" + pInfo.versionName;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * A fixed logical game size: 480 wide in portrait and 800 in any other orientation;
   * getGameHeight returns the same pair swapped.
   */
  public static int getGameWidth() {
    int orientation = ((Activity) AppState.context).getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return 480;
    }
    return 800;
  }

  public static int getGameHeight() {
    int orientation = ((Activity) AppState.context).getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      return 800;
    }
    return 480;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static int getScreenWidth() {
    int gameWidth = Utility.getGameWidth();
    DisplayMetrics displayMetrics = new DisplayMetrics();

    // From API 17, getRealMetrics measures the whole display, system bars included; older releases
    // fall back to getMetrics, which leaves out the decorations.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      ((Activity) AppState.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
    } else {

      ((Activity) AppState.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    return displayMetrics.widthPixels;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static int getScreenHeight() {
    int gameHeight = Utility.getGameHeight();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      ((Activity) AppState.context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
    } else {

      ((Activity) AppState.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
    return (displayMetrics.heightPixels);
  }

  public static String getDeviceInfo() {
    // Joins the fields with "; ", except that the brand is followed directly by "Android", so
    // brand "acme" gives "...; acmeAndroid; ...".
    return (Build.MODEL + "; " + Build.BRAND + "Android" + "; " + Build.DEVICE + "; " + Build.MANUFACTURER);
  }

  /**
   * Returns "" without consent, or when Play services can't be reached, "NA" when the user has
   * limited ad tracking, and the ID otherwise. The Play services call blocks and is not allowed on
   * the main thread, so callers must be on a worker thread.
   */
  public static String getAdvertisingId() {
    String advertisingId = "";

    if (AppState.userConsent) {
      AdvertisingIdClient.Info adInfo = null;
      try {
        adInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) AppState.context);
      } catch (IOException e) {

        // Unrecoverable error connecting to Google Play services (e.g.,
        // the old version of the service doesn't support getting AdvertisingId).
      } catch (GooglePlayServicesNotAvailableException e) {
        // Google Play services is not available entirely.
      } catch (GooglePlayServicesRepairableException e) {
        e.printStackTrace();
      }
      if (adInfo != null && adInfo.isLimitAdTrackingEnabled()) {
        advertisingId = "NA";
      } else if (adInfo != null) {
        advertisingId = adInfo.getId();
      }
    }
    return advertisingId;
  }

  // App Methods
  public static void logError(String source, Throwable throwable) {
  }

  /**
   * An interrupt ends the pause early; the exception is only printed.
   */
  public static void sleep(int menuTransDelay) {
    try {
      Thread.sleep(menuTransDelay);
    } catch (InterruptedException e) {

      e.printStackTrace();
    }

  }

  /**
   * True only on the thread whose Looper is the main Looper; a worker thread with no Looper gets
   * null and so false.
   */
  public static boolean isMainThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * On the main thread the runnable runs at once and has finished before this returns; from any
   * other thread it is queued on the Activity in AppState.context and runs later.
   */
  public static void runOnUiThread(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      ((Activity) AppState.context).runOnUiThread(runnable);
    }
  }

  /**
   * Posts a system notification with the title and body; a tap opens the launcher with each of
   * the extras (null for none), as AlarmReceiver builds its notification.
   */
  public static void sendRequest(String title, String body, Map<String, String> extras, Context context) {
    // Each notification gets its own code, so FLAG_UPDATE_CURRENT keeps every tap's extras.
    int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);
    NotificationCompat.Builder builder = notificationBuilder(context, title, body);
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // Extras are copied only when both the launcher intent and the map exist; a null map gives a
    // plain app launch.
    if (launchIntent != null && extras != null) {
      for (Map.Entry<String, String> extra : extras.entrySet())
        launchIntent.putExtra(extra.getKey(), extra.getValue());
    }
    builder.setContentIntent(SdkHelper.getPendingActivity(context.getApplicationContext(), requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    builder.setAutoCancel(true);
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // getSystemService can give null, and in that case nothing is posted.
    if (nm != null) {
      nm.notify(requestCode, builder.build());
    }
  }

  /** The game's notification look: the title, the text in full, the app's icons. */
  public static NotificationCompat.Builder notificationBuilder(Context context, String title, String text) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setContentTitle(title);
    builder.setColor(-0x777778);
    // BigTextStyle lets the expanded notification show the whole text, while setContentText
    // supplies the one-line collapsed text.
    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    builder.setSmallIcon(AppResources.drawable.notification_icon);
    builder.setContentText(text);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.drawable.ic_launcher));
    return builder;
  }

  // Network helpers
  public static String fetchUrl(String url) {
    String line;
    StringBuffer outputBuffer = null;
    try {
      URL urlNew = new URL(url);
      HttpURLConnection httpConn = null;
      // Both branches open the URL returned by RedirectTraffic.checkConnection; the https branch
      // casts the connection to HttpsURLConnection.
      if (url.contains("https://")) {
        httpConn = (HttpsURLConnection) RedirectTraffic.checkConnection(urlNew).openConnection();
      } else
        httpConn = (HttpURLConnection) RedirectTraffic.checkConnection(urlNew).openConnection();
      httpConn.setRequestMethod("GET");
      httpConn.setDoInput(true);
      httpConn.setDoOutput(false);

      // Sets the device string from getDeviceInfo as the User-Agent unless one is already present.
      if (httpConn.getRequestProperty("User-Agent") == null) {
        httpConn.setRequestProperty("User-Agent", getDeviceInfo());
      }
      httpConn.connect();
      int statusCode = httpConn.getResponseCode();
      // A 301 or 302 is followed by calling fetchUrl again on the Location header, repeating until
      // a reply that is not a redirect; a redirect with no headers gives null. Any other code
      // falls through to getInputStream, which throws on 4xx and 5xx, so those end in the catch
      // and return null.
      if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
        Map<String, List<String>> headers = httpConn.getHeaderFields();
        if (headers != null && headers.size() != 0) {
          String redirectURL = headers.get("Location").get(0);
          if (redirectURL != null) {
            return fetchUrl(redirectURL);
          }
        }
        return null;
      }
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
      outputBuffer = new StringBuffer();
      // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
      while ((line = bufferedReader.readLine()) != null) {
        outputBuffer.append(line);
      }
      bufferedReader.close();
      return outputBuffer.toString();

    } catch (Exception conn) {
      System.out.println("error in conn0:" + conn);
      conn.printStackTrace();
    }
    // Reached only after an exception: any failure returns null instead of throwing.
    return null;
  }

  /**
   * Runs a GET on a new thread and discards the body, logging only success; the caller gets no
   * result and no signal when it is done.
   */
  public static void fetchInBackground(final String url) {
    new Thread(new Runnable() {

      public void run() {

        try {
          URL urlNew = RedirectTraffic.checkConnection(new URL(url));
          HttpsURLConnection https_conn = (HttpsURLConnection) urlNew
              .openConnection();

          https_conn.setRequestMethod("GET");
          https_conn.setDoInput(true);
          https_conn.setDoOutput(false);

          if (https_conn.getRequestProperty("User-Agent") == null)
            https_conn.setRequestProperty("User-Agent", getDeviceInfo());
          https_conn.connect();
          int statusCode = https_conn.getResponseCode();
          // On a 301 or 302, a separate background fetch of the Location address starts, and this
          // thread goes on to read the current reply.
          if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
            Map<String, List<String>> headers = https_conn.getHeaderFields();
            if (headers != null && headers.size() != 0) {
              String redirectURL = headers.get("Location").get(0);
              if (redirectURL != null) {
                fetchInBackground(redirectURL);
              }
            }
          }
          BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(https_conn.getInputStream()));
          StringBuffer outputBuffer = new StringBuffer();
          String line;
          while ((line = bufferedReader.readLine()) != null) {
            outputBuffer.append(line);
          }
          bufferedReader.close();
          Logger.log("Request success for = " + urlNew);

        } catch (Exception conn) {
          System.out.println("error in conn0:" + conn);
          conn.printStackTrace();
        }

      }
    }).start();

  }

  /**
   * With null parameters this is a plain GET through fetchUrl, whatever method is given. Otherwise
   * postParameters is split on & and then on =, and re-encoded as a form body sent with the given
   * method. For example, "a=1&b&c=" sends a=1 and singleParam=b and drops "c=", whose split has
   * only one part; "x=1=2" sends x=1.
   */
  public static String sendHttpRequest(String url, String postParameters, String method) {
    Logger.log("connection server: " + url);
    if (postParameters == null) {
      return Utility.fetchUrl(url);
    }

    try {
      URL urlNew = new URL(url);
      HttpURLConnection conn = null;
      if (url.contains("https://"))
        conn = (HttpsURLConnection) RedirectTraffic.checkConnection(urlNew).openConnection();
      else
        conn = (HttpURLConnection) RedirectTraffic.checkConnection(urlNew).openConnection();

      conn.setRequestMethod(method);
      conn.setDoInput(true);
      conn.setDoOutput(true);

      if (conn.getRequestProperty("User_Agent") == null)
        conn.setRequestProperty("User-Agent", getDeviceInfo());

      Uri.Builder builder = new Uri.Builder();
      String[] params = postParameters.split("&");
      Logger.log("postParameters:  (count: " + params.length + ")");
      for (int i = 0; i < params.length; i++) {
        if (params[i].contains("=")) {
          String[] keyValue = params[i].split("=");
          if (keyValue.length >= 2) {
            builder.appendQueryParameter(keyValue[0], keyValue[1]);
            Logger.log(keyValue[0] + " ==> " + keyValue[1]);
          }
        } else
          builder.appendQueryParameter("singleParam", params[i]);
      }
      builder = RedirectTraffic.checkConnectionUri(builder);
      // getEncodedQuery percent-encodes each pair, so key "n" with value "a b" becomes "n=a%20b".
      String query = builder.build().getEncodedQuery();
      // Writing the body before connect works because getOutputStream opens the connection itself;
      // the later connect call then does nothing.
      OutputStream os = conn.getOutputStream();

      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
      writer.write(query);
      writer.flush();
      writer.close();
      os.close();

      conn.connect();
      int statusCode = conn.getResponseCode();
      // The redirect is followed through fetchUrl, so the follow-up request is a GET without the
      // form body.
      if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
        Map<String, List<String>> headers = conn.getHeaderFields();
        if (headers != null && headers.size() != 0) {
          String redirectURL = headers.get("Location").get(0);
          if (redirectURL != null) {
            return Utility.fetchUrl(redirectURL);
          }
        }
        return null;
      }
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      StringBuffer outputBuffer = new StringBuffer();
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        outputBuffer.append(line);
      }
      bufferedReader.close();
      Logger.log("Server response: " + outputBuffer.toString());
      return outputBuffer.toString();

    } catch (Exception conn) {
      System.out.println("error in conn1:" + conn);
      conn.printStackTrace();
    }

    return null;
  }

  // global methods
  public static int randomInt() {
    // Makes a new Random on each call; the result covers the whole int range, negatives included.
    return (new Random().nextInt());
  }

  /**
   * Uses a custom action string, so only an activity whose intent filter declares that action can
   * handle it; an ActivityNotFoundException from the start call is printed and nothing opens.
   */
  public static void openUrlIntent(String url) {
    try {
      Intent i = new Intent("com.taltavik.barrenlab_prm.intent.action.VIEW", Uri.parse(RedirectTraffic.checkConnectionUri(url)));
      StartActivity.startActivity((Context) AppState.context, i);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Collects app, device and state values as strings; most go through a "" prefix, which turns
   * null into "null". The screen-size reads cast AppState.context to Activity, and with consent
   * the advertising ID lookup blocks, so this needs a current Activity and a worker thread.
   * Without consent deviceUID is left out, but trackingParam is still added as "1", because "" is
   * not "NA".
   */
  public static KeyValueDictionary buildParams() {
    KeyValueDictionary params = new KeyValueDictionary();
    params.put("platform", "android");
    params.put("appName", "" + Utility.getAppName());
    Logger.log("appName parameter" + Utility.getAppName());
    params.put("appVersion", "" + Utility.getVersionCode());
    params.put("screenWidth", "" + Utility.getScreenWidth());
    params.put("screenHeight", "" + Utility.getScreenHeight());
    params.put("gameScreenWidth", "" + Utility.getGameWidth());
    params.put("gameScreenHeight", "" + Utility.getGameHeight());
    params.put("sessionID", "" + AppState.platform);
    params.put("version", "10");
    params.put("customUA", "" + Utility.getDeviceInfo());
    if (AppState.userConsent)
      params.put("deviceUID", "" + Utility.getAdvertisingId());
    // launchCount falls back to "1" when it has never been saved.
    params.put("launchCount", Utility.loadString("launchCount", "1"));
    params.put("appVersionName", "" + Utility.getVersionName());
    params.put("installedApps", Utility.getInstalledApps());
    params.put("notificationSignature", PushMessageManager.getSignature(null));

    params.put("packageName", Utility.getPackageName2());
    params.put("buildType", Utility.getBuildType());
    params.put("deviceModel", Utility.getDeviceModel());
    params.put("osVersion", Utility.getOsVersion());
    params.put("trackingParam", Utility.getTrackingParam());

    Logger.log("parameters ke kyaa haal" + params);
    return params;
  }

  /**
   * Gives "0" only when the ad ID came back as "NA" (tracking limited); a real ID, or "" from no
   * consent or no Play services, gives "1".
   */
  public static String getTrackingParam() {
    return Utility.getAdvertisingId().equals("NA") ? "0" : "1";
  }

  public static String getDeviceModel() {
    return android.os.Build.MODEL;
  }

  public static String getOsVersion() {
    return String.valueOf(android.os.Build.VERSION.SDK_INT);
  }

  public static String getPackageName2() {
    return ((Context) AppState.context).getPackageName();
  }

  /**
   * Puts & before every pair, so a dictionary holding platform=android and version=10 gives
   * "&platform=android&version=10", in the Hashtable's own order and with no URL encoding. Callers
   * must drop or allow for the leading &. Every key must be a String or the cast throws.
   */
  public static String buildQueryString(KeyValueDictionary params) {
    Object[] keys = params.keys();
    String queryString = "";
    for (int i = 0; i < keys.length; i++) {
      String key = (String) keys[i];
      Object value = params.get(key);
      queryString += ("&" + key + "=" + value);
    }
    return queryString;
  }

  /**
   * Decodes the response stream straight into a Bitmap; any Throwable, including running out of
   * memory, leaves null, and decodeStream also returns null for data that is not an image.
   */
  public static Bitmap downloadBitmap(String url) {
    Bitmap bitmap = null;
    Logger.log("Downloading bitmap:" + url);

    try {
      URL realUrl = new URL(url);
      realUrl = RedirectTraffic.checkConnection(realUrl);
      HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
      conn.setDoInput(true);
      conn.connect();
      InputStream input = conn.getInputStream();
      bitmap = BitmapFactory.decodeStream(input);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * commit writes synchronously and blocks until the write is done, whereas removePref uses apply,
   * which returns at once and writes in the background.
   */
  public static void savePref(String key, String value) {
    SharedPreferences.Editor edit = Utility.getPrefs().edit();
    edit.putString(key, value);
    edit.commit();
  }

  public static String loadString(String key, String defaultValue) {
    return Utility.getPrefs().getString(key, defaultValue);
  }

  public static void removePref(String key) {
    Utility.getPrefs().edit().remove(key).apply();
  }

  public static boolean isNetworkConnected() {
    ConnectivityManager cm = (ConnectivityManager) ((Activity) AppState.context).getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // No active network gives null and so false, as does a network that isn't connected.
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * Uses AppState.adOrders when it holds "installedApps" and saves that value, so a later call
   * without it gets the last saved value back; with neither, the package name is returned.
   */
  public static String getInstalledApps() {
    String appInfo = Utility.getPackageName2();
    try {
      if (AppState.adOrders != null && AppState.adOrders.has("installedApps")) {
        appInfo = AppState.adOrders.getString("installedApps");
        Utility.savePref("installedApps", appInfo);
      } else
        appInfo = loadString("installedApps", appInfo);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return appInfo;
  }

  /**
   * Copies the response body to filePath through a 16 KB buffer, creating the parent folders
   * first; returns true when the file exists afterwards and false on any exception.
   */
  public static boolean downloadFile(String zipUrl, String filePath) {
    boolean result = false;
    Logger.log("Utility.java >>> downloadFileFromServer(" + zipUrl + ", " + filePath + ")");

    File f = new File(filePath);

    try {
      URL url = new URL(zipUrl);
      url = RedirectTraffic.checkConnection(url);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.connect();

      InputStream input = conn.getInputStream();

      f.getParentFile().mkdirs();
      f.createNewFile();

      FileOutputStream fos = new FileOutputStream(filePath);
      byte[] buf = new byte[16384];
      int len;

      while ((len = input.read(buf)) > 0)
        fos.write(buf, 0, len);
      result = f.exists();

    } catch (Exception e) {
      Logger.log("Utility>> Exception while downloading file from server");
      result = false;
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Opens "com.taltavik.extension" in private mode on the first call and caches it, so
   * AppState.context must be set before the first preference call; later changes to the context
   * don't affect it.
   */
  public static SharedPreferences getPrefs() {
    if (sharedPrefs == null) {
      sharedPrefs = ((Context) AppState.context).getSharedPreferences("com.taltavik.extension", Activity.MODE_PRIVATE);
    }
    return sharedPrefs;
  }

  /**
   * Deletes the children before the folder itself, since File.delete does not remove a directory
   * that still has contents.
   */
  public static void deleteRecursive(File fileOrDirectory) {
    Logger.log("Deleting " + fileOrDirectory.getPath());
    if (fileOrDirectory.isDirectory()) {
      for (File child : fileOrDirectory.listFiles()) {
        deleteRecursive(child);
      }
    }
    fileOrDirectory.delete();
  }

  /**
   * The parts are compared as integers from the left, a missing part counting as 0. Example:
   * current "1.2", server "1.10" gives 10 - 2 = 8. Positive means the server version is higher.
   */
  public static int compareVersion(String serverVersion) {
    String s1 = Utility.getVersionName();
    String[] currentAppVersionParts = s1.split("\\.");
    String[] appVersionParts = serverVersion.split("\\.");
    int result = 0;
    // The loop stops at the first part that differs, so current "2.0" against server "1.9" returns
    // -1 without looking at the second parts. A part that is not a number, such as "0-beta" in
    // "1.0-beta", makes parseInt throw out of this method.
    for (int i = 0; result == 0 && i < Math.max(currentAppVersionParts.length, appVersionParts.length); i++)
      result = (i < appVersionParts.length ? Integer.parseInt(appVersionParts[i]) : 0)
          - (i < currentAppVersionParts.length ? Integer.parseInt(currentAppVersionParts[i]) : 0);

    Logger.log("appVersionName : " + serverVersion + " - currentAppVersionName : " + s1);
    return result;
  }

  /**
   * Counts a device as rooted only when a file named su exists in one of the folders listed in
   * findBinary.
   */
  public static boolean isRooted() {
    return findBinary("su");
  }

  private static boolean findBinary(String binaryName) {
    boolean found = false;
    String[] places = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
    for (String where : places) {
      if (new File(where + binaryName).exists()) {
        found = true;
        break;
      }
    }
    return found;
  }

  public static boolean copyFileFromAssets(String oldPath, String newPath) {
    Logger.log("Utility >>> copyFileFromAssets(" + oldPath + "," + newPath + ")");
    boolean result = false;
    // Asset paths are relative to the assets folder, so "assets/data/a.json" opens "data/a.json";
    // replace removes every "assets/" in the path, not only a leading one.
    oldPath = oldPath.replace("assets/", "");
    File newFile = new File(newPath);

    InputStream input = null;
    FileOutputStream output = null;

    // An existing target file is overwritten; both streams are closed in finally even when the
    // copy fails.
    try {
      input = ((Context) AppState.context).getAssets().open(oldPath);
      output = new FileOutputStream(newFile);

      byte[] buffer = new byte[1024];
      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }

      result = newFile.exists();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {

      try {
        if (input != null)
          input.close();
        if (output != null)
          output.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  public static void clearPreferences() {
    // Clears the per-app preference file named from the app label with spaces turned into
    // underscores, plus the shared game file. The "com.taltavik.extension" file used by
    // getPrefs is left alone.
    String prefName = "com.taltavik." + Utility.getAppName().replace(" ", "_");
    ((Context) AppState.context).getSharedPreferences(prefName, Activity.MODE_PRIVATE).edit().clear().commit();
    ((Context) AppState.context).getSharedPreferences("com.taltavik.game", Activity.MODE_PRIVATE).edit().clear().commit();
  }

  public static String getBuildType() {
    // Falls back to "NA" when buildType is missing; a value that is not a String throws on the
    // cast.
    return AppState.config.get("buildType") != null ? (String) AppState.config.get("buildType") : "NA";
  }

  /**
   * Unlike the rest of this class, this is an instance method. It merges the per-app file first
   * and then the game file, the same two that clearPreferences empties, turning each value into
   * text with toString; a stored int 3 becomes "3". A key found in both files keeps the game
   * file's value.
   */
  public PreferenceMap getAllPreferences() {
    Map<String, String> result = new HashMap<String, String>();

    String prefName = "com.taltavik." + Utility.getAppName().replace(" ", "_");
    Map<String, ?> values = ((Context) AppState.context).getSharedPreferences(prefName, Activity.MODE_PRIVATE).getAll();
    for (String key : values.keySet()) {
      result.put(key, values.get(key).toString());
    }

    values = ((Context) AppState.context).getSharedPreferences("com.taltavik.game", Activity.MODE_PRIVATE).getAll();
    for (String key : values.keySet()) {
      result.put(key, values.get(key).toString());
    }

    return new PreferenceMap(result);
  }
}
