/*
 * Gathers static platform helpers: blocking HTTP requests, localized dialogs, random numbers,
 * string hashing and a background error reporter. httpRequest lets one caller at a time through
 * with the requestInProgress flag. It then sends a GET or POST through Gdx.net and polls the
 * shared responseReceived and serverResponse fields that the response listener fills. reportError
 * queues deduplicated reports, which a thread started by the static initializer posts every ten
 * seconds through httpRequest before clearing the queue. computeHash also serves as an id
 * generator, remembering each string so that lookupHash can reverse it.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.debug.Logger;
import com.taltavik.gamemanager.localization.LocalizationManager;

public class PlatformService {
    /**
     * Maps each hash computed by computeHash back to its source string; a later string with the
     * same hash replaces the earlier one.
     */
    public static ObjectMap<Integer, String> hashCache = new ObjectMap<Integer, String>();
    private static boolean responseReceived = false;
    private static TextureSprite pendingRequest;
    private static String serverResponse;
    private static boolean busy = false;
    /**
     * Claimed under the class lock by httpRequest and released after its response arrives, so only
     * one request uses responseReceived and serverResponse at a time.
     */
    private static volatile boolean requestInProgress = false;
    /**
     * Filled by reportError and drained by the background sender.
     */
    public static ObjectList<ErrorReport> errorQueue = new ObjectList<ErrorReport>();

    static {
        // Runs once, when the class is first initialized; the sender then loops for the life of
        // the process.
        try {
            // Background thread that sends queued error reports every ten seconds
            new Thread() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            if (errorQueue.size() > 0) {
                                // Fields are numbered by included report rather than by queue
                                // index, so skipped entries (null, or with no cause) leave no
                                // gaps: two valid reports become title0 and title1.
                                int errorCount = 0;
                                String params = "name="
                                        + GameApplication.instance.getAppName() + "&platform=android&version="
                                        + GameApplication.instance.getAppVersion() + "&device="
                                        + getDeviceModel() + "&";
                                for (int i = 0; i < errorQueue.size(); i++) {
                                    ErrorReport report = errorQueue.get(i);

                                    if (report != null && report.cause != null) {
                                        params += "title" + errorCount + "=" + report.message
                                                + "&exception" + errorCount + "=" + report.cause
                                                + "&stacktrace" + errorCount + "="
                                                + stackTraceToString(report.cause.getStackTrace())
                                                + "&innerexception" + errorCount + "="
                                                + report.cause.getLocalizedMessage() + "&data"
                                                + errorCount + "=&";
                                        errorCount++;
                                    }
                                }

                                String url = "http://www.gamestudio.example/misc/reporterror.php";
                                // Sent as a POST body through httpRequest, so this thread first
                                // waits for any other request in progress and then for the reply.
                                PlatformService.httpRequest(url, (params + "reportCount=" + errorCount));
                                PlatformService.errorQueue.clear();
                            }
                        }
                        catch (Exception ex1) {
                            Logger.logError("ReportError Thread", ex1);
                            if (ex1 != null) {
                                String url = "http://www.gamestudio.example/misc/reporterror.php";
                                String params = "name="
                                        + GameApplication.instance.getAppName() + "&platform=android&version="
                                        + GameApplication.instance.getAppVersion() + "&device="
                                        + getDeviceModel() + "&title=ErrorReporting&exception=" + ex1 + "&stacktrace="
                                        + stackTraceToString(ex1.getStackTrace()) + "&innerexception="
                                        + ex1.getLocalizedMessage() + "&data=";

                                PlatformService.httpRequest(url, params);
                            }
                        }

                        // Runs after both success and failure, so the queue is checked at most
                        // once per ten seconds plus send time.
                        PlatformService.sleepThread(10000);
                    }
                }
            }.start();
        }
        catch (Exception ex) {
            Logger.logError("ReportErrorStart", ex);
        }
    }

    /**
     * hashCache is kept: the ids in static fields are computed once per process.
     */
    public static void resetState() {
        // Clearing the request flags lets a waiting or later httpRequest proceed at once.
        responseReceived = false;
        pendingRequest = null;
        serverResponse = null;
        busy = false;
        requestInProgress = false;
    }

    public static void releaseResources() {
        GameScreenManager.resetInstance();
        GameApplication.instance.quitApp();
    }

    /**
     * Each element is followed by a newline, so an empty array gives an empty string.
     */
    private static String stackTraceToString(StackTraceElement[] elements) {
        String trace = "";
        for (int i = 0; i < elements.length; i++) {
            trace = trace + elements[i] + "\n";
        }
        return trace;
    }

    public static void logMessage(String clue, String message) {
        GameApplication.instance.showOkDialog(2, clue, message);
    }

    public static void playVideo(String videoName, boolean showSkipButton) {
        GameApplication.instance.playVideo(videoName, showSkipButton);
    }

    public static void showAlert(int key, String alertTitle, String message,
                                 String buttons[]) {
        // The lookup key is the message upper-cased with every period removed, so "Try again."
        // looks up "TRY AGAIN"; without a match the original text is kept.
        String localizedString = LocalizationManager.getLocalizedString(message.toUpperCase().replace(".", ""));
        if(localizedString!=null){
            message=localizedString;
        }

        // Localized labels are written back into the caller's buttons array, so that array has
        // changed after the call.
        for(int i=0; i<buttons.length; i++) {
            localizedString = LocalizationManager.getLocalizedString(buttons[i].toUpperCase().replace(".", ""));
            if(localizedString!=null) {
                buttons[i] = localizedString;
            }
        }

        GameApplication.instance.showDialog(key, alertTitle, message, buttons);
    }

    public static void showOptionsDialog(int key, String alertTitle, String message,
                                         String buttons[], Runnable runnables[]) {
        // Localizes the message and, in place, the button labels with the same key rule as
        // showAlert; the runnables are passed on unchanged.
        String l_message = LocalizationManager.getLocalizedString(message.toUpperCase().replace(".", ""));
        if(l_message!=null){
            message=l_message;
        }

        for(int i=0; i<buttons.length; i++) {
            l_message = LocalizationManager.getLocalizedString(buttons[i].toUpperCase().replace(".", ""));
            if(l_message!=null) {
                buttons[i] = l_message;
            }
        }


        GameApplication.instance.showDialogWithCallbacks(key, alertTitle, message,
                buttons, runnables);
    }

    public static void openURL(String url) {
        try {
            Gdx.net.openURI(url);
        }
        catch (Exception ex) {
            // A failure to open the URI is logged and queued for error reporting instead of being
            // thrown.
            Logger.logError("platformService->openURL", ex);
            PlatformService.reportError("platformService->openURL", ex);
        }
    }

    /**
     * Blocks the calling thread: the listener sets responseReceived on every outcome, and this
     * method polls that flag every 200 ms.
     */
    private static String httpGet(String url) {
        try {
            // Reset before sending, so a result left from an earlier request cannot end the wait
            // or be returned.
            responseReceived = false;
            serverResponse = null;
            Net.HttpRequest req = new Net.HttpRequest("GET");
            req.setUrl(url);
            Gdx.net.sendHttpRequest(req,
                    new Net.HttpResponseListener() {

                        public void handleHttpResponse(Net.HttpResponse response) {
                            int status = -1;

                            try {
                                status = response.getStatus().getStatusCode();

                                if (status == 200) {
                                    serverResponse = response.getResultAsString();
                                    responseReceived = true;
                                }
                                else {
                                    responseReceived = true;
                                }

                            }
                            catch (Exception ex) {
                                Logger.logError("PlatformService->GetStringFromServerIN:" + status,
                                        ex);
                                PlatformService.reportError("PlatformService->GetStringFromServerIN:" + status, ex);
                                serverResponse = null;
                                responseReceived = true;
                            }
                        }

                        // Failure and cancellation only end the wait; serverResponse stays null.
                        public void failed(Throwable t) {
                            responseReceived = true;
                        }

                        public void cancelled() {
                            responseReceived = true;
                        }

                    });

            // Block until the listener has delivered a result
            while (!responseReceived) {
                PlatformService.sleepThread(200);
            }
        }
        catch (Exception ex1) {
            Logger.logError("PlatformService->GetStringFromServer", ex1);
            PlatformService.reportError("PlatformService->GetStringFromServer", ex1);
            responseReceived = true;
        }

        Logger.log("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    public static String httpRequest(String url, String params) {
        // Only one request at a time uses the shared response fields
        synchronized (PlatformService.class) {
            while (requestInProgress || busy) {
                PlatformService.sleepThread(200);
            }

            requestInProgress = true;
        }
        Logger.log("Connecting server: " + url, (short) 64);
        // A null params selects GET; any other value, even an empty string, is sent as the body of
        // a POST.
        if (params == null) {
            Logger.log("Doing HTTP_GET............", (short) 64);
            String response = httpGet(url);
            requestInProgress = false;
            Logger.log("Server response: " + response, (short) 64);
            return response;
        }
        else {
            try {
                responseReceived = false;
                serverResponse = null;
                Net.HttpRequest req = new Net.HttpRequest("POST");
                req.setUrl(url);
                req.setContent(params);
                Gdx.net.sendHttpRequest(req,
                        new Net.HttpResponseListener() {

                            public void handleHttpResponse(Net.HttpResponse response) {
                                int status = -1;

                                try {
                                    status = response.getStatus().getStatusCode();

                                    if (status == 200) {
                                        serverResponse = response.getResultAsString();
                                        responseReceived = true;
                                    }
                                    else {
                                        // Unlike GET, a non-200 POST is also logged and queued for
                                        // error reporting, with a newly created Exception.
                                        Logger.logError("PlatformService->Invalid Status code:" + status, new Exception());
                                        PlatformService.reportError("PlatformService->Invalid Status code:" + status, new Exception());
                                        serverResponse = null;
                                        responseReceived = true;
                                    }
                                }
                                catch (Exception ex) {
                                    Logger.logError("PlatformService->GetStringFromServerPostIN:" + status,
                                            ex);
                                    PlatformService.reportError("PlatformService->GetStringFromServerPostIN:" + status,
                                            ex);
                                    serverResponse = null;
                                    responseReceived = true;
                                }
                            }

                            public void failed(Throwable t) {
                                responseReceived = true;
                            }

                            public void cancelled() {
                                responseReceived = true;
                            }
                        });
                while (!responseReceived) {
                    PlatformService.sleepThread(200);
                }
            }
            catch (Exception ex1) {
                Logger.logError("PlatformService->GetStringFromServerPost", ex1);
                PlatformService.reportError("PlatformService->GetStringFromServerPost", ex1);
                responseReceived = true;
            }
        }

        // Releases the claim taken above; the method returns the body, or null after any failure.
        requestInProgress = false;
        Logger.log("Server response: " + serverResponse, (short) 64);
        return serverResponse;
    }

    public static String getDeviceModel() {
        return GameApplication.instance.platform.getDeviceModel();
    }

    /**
     * Any exception from Thread.sleep, such as an interrupt, is logged and swallowed, so the call
     * can return before the timeout.
     */
    public static void sleepThread(long timeout) {
        try {
            Thread.sleep(timeout);
        }
        catch (Exception ex) {
            Logger.logError("platformservice->sleepthread", ex);
        }
    }

    public static int nextRandom(int maxValue) {
        return (GameApplication.instance.random.nextInt(maxValue));
    }

    public static int randomRange(int min, int max) {
        // Returns min plus nextInt(max - min); for min 5 and max 8 that is 5 plus nextInt(3).
        return GameApplication.instance.random.nextInt(max - min) + min;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void sendFeedbackMail() {

        GameApplication.instance.sendFeedbackMail();
    }

    public static void createSwipeDetector() {
        GameApplication.instance.swipeDetector = new SwipeDetector();
    }

    public static String generateKey(String data) {
        // Salts the data with randomString(100) before hashing, so repeated calls with the same
        // data can yield different keys; the salted text is also stored in hashCache.
        return PlatformService.computeHash(data + PlatformService.randomString(100)) + "";
    }

    public static String randomString(int maxValue) {
        String randomString = "";

        // Concatenates three nextRandom(maxValue) results as decimal text, e.g. 7, 42 and 3 give
        // "7423".
        for (int i = 0; i < 3; i++) {
            randomString = randomString + nextRandom(maxValue);
        }
        return randomString;
    }

    public static int computeHash(String sValue) {
        // Each character adds the hashCode of its one-character String, which is the char code:
        // "ab" gives (17 times 31 plus 97) times 31 plus 98, which is 19442.
        int hash1 = 17;
        for (int i = 0; i < sValue.length(); i++) {
            hash1 = hash1 * 31 + sValue.substring(i, i + 1).hashCode();
        }
        if (hash1 < 0) {
            hash1 = -hash1;
        }
        // Recording the hash lets lookupHash turn it back into the string; SpineAnimation depends
        // on this to recover animation names from ids.
        hashCache.put(hash1, sValue);
        return hash1;
    }

    public static int getAnimationId(String name) { return computeHash(name); }

    /**
     * Returns null unless the hash was stored first, as computeHash does.
     */
    public static String lookupHash(int hash) {
        return hashCache.get(hash);
    }

    public static void reportError(String message, Exception ex) {
        // Duplicates are detected with ErrorReport.equals; if an equal report is already queued,
        // this one is dropped.
        ErrorReport report = new ErrorReport(message, ex);
        try {
            for (int i = 0; i < errorQueue.size(); i++) {
                if (report.equals(errorQueue.get(i))) {
                    return;
                }
            }
        }
        catch (Exception ex1) {
            Logger.logError("PlatformService->reportError", ex1);
        }
        // The size check comes before the add, so the queue can reach eleven entries; after that,
        // new reports are dropped.
        if (errorQueue.size() <= 10) {
            errorQueue.add(report);
        }
    }

    /**
     * Runs later through Gdx.app.postRunnable, not on the calling thread.
     */
    public static void setPreference(final String key, final boolean value) {
        Gdx.app.postRunnable(new Runnable() {

            public void run() {
                GameApplication.instance.platform.setDebugFlag(key, value);
            }
        });
    }

    /**
     * Posts platform.initStore to run later through Gdx.app.postRunnable.
     */
    public static void flushPrefs() {
        Gdx.app.postRunnable(new Runnable() {

            public void run() {
                GameApplication.instance.platform.initStore();
            }
        });

    }

    public static boolean isMainThread() {
        return Thread.currentThread().getId() == GameApplication.mainThreadId;
    }

    /**
     * The runnable runs synchronously only when this is called on the main thread; otherwise it is
     * queued, and this method returns before it runs.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        }
        else {
            Gdx.app.postRunnable(runnable);
        }
    }

}
