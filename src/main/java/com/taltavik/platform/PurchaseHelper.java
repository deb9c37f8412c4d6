/*
 * Checks for and buys the "full_game" in-app product through IapManager, on new threads so the
 * caller never blocks. checkFullGamePurchase records an existing purchase in preferences and
 * suppresses ads. purchaseFullGame either confirms an existing purchase or starts a new one,
 * storing the result and response code in static fields before notifying the callback. Preferences
 * are flushed after every purchase attempt, whether it succeeds or fails.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.riextensions.iap.IapManager;
import com.taltavik.riextensions.iap.IapProduct;
import com.taltavik.riextensions.iap.IapPurchase;

public class PurchaseHelper {

    /**
     * Written by the worker thread of the last purchaseFullGame call.
     */
    public static IapPurchase purchaseInfo;
    public static int purchaseResultCode = 0;

    public static void checkFullGamePurchase() {
        new Thread(new Runnable() {@Override public void run() {try {
                    IapProduct[] info = null;
                    info = IapManager.getProductInfoById(new String[]{"full_game"});
                    // The product counts as owned when the first returned entry has a non-null
                    // purchases field.
                    if (info != null && info.length > 0 && info[0] != null && info[0].purchases != null) {
                        PlatformPrefs.putString("SYS_LINUX_64", "1A4");
                        PlatformPrefs.putString("SYS_LINUX_32", null);
                        GameLauncher.adsSuppressed = true;
                    }
                } catch (Exception e) {PlatformService.reportError("Storage purchase parameters saving failed", e);}
            }}).start();
    }

    public static void purchaseFullGame(final UpdateCallback callback) {
        new Thread(new Runnable() {@Override public void run() {
                try {
                    IapProduct[] info = IapManager.getProductInfoById(new String[]{"full_game"});
                    if (info != null && info.length > 0 && info[0] != null && info[0].purchases != null) {
                        PlatformPrefs.putString("SYS_LINUX_32", null);
                        // The callback runs on this worker thread, not the render thread.
                        callback.onPurchaseComplete();
                    } else {
                        purchaseInfo = IapManager.purchaseProduct("full_game", null);
                        purchaseResultCode = IapManager.getResponseCode();
                        // Success requires a purchase that names the same sku. Response code 105
                        // is logged as a failure; any other failure passes silently.
                        if (purchaseInfo != null && purchaseInfo.sku.equals("full_game")) {
                            PlatformService.logMessage("Sample Studio", "ACHAT R\u00c9USSI");
                            PlatformPrefs.putString("SYS_LINUX_32", null);
                            callback.onPurchaseComplete();
                        } else if (purchaseResultCode == 105)
                            PlatformService.logMessage("Sample Studio", "Purchase Failed");
                    }
                } catch (Exception e) {PlatformService.reportError("Purchase error", e);}
                finally {PlatformService.flushPrefs();}
            }
        }).start();

        // Runs as soon as the thread starts, before the purchase has finished.
        PlatformService.setPreference("Purchase in progress", false);
    }

}
