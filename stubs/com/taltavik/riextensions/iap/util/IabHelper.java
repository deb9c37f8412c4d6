// Stand-in for the store's in-app billing service (client helper) (outside SDK, not available here).
package com.taltavik.riextensions.iap.util;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no store here: setup succeeds, nothing is owned and a purchase flow is answered with
 * "billing unavailable". Only a test's own call to addProduct/addOwnedPurchase changes what an
 * inventory query returns.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, ProductInfo> catalogue = new HashMap<>();
    private static final Map<String, Purchase> owned = new HashMap<>();

    private final Activity activity;
    private final String publicKey;
    private boolean setupDone;
    private boolean disposed;
    private boolean debugLogging;

    public IabHelper(Activity activity, String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;
    }

    public static synchronized void addProduct(ProductInfo info) {
        catalogue.put(info.getProductId(), info);
    }

    public static synchronized void addOwnedPurchase(Purchase purchase) {
        owned.put(purchase.getProductId(), purchase);
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        setupDone = true;
        if (listener != null) listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        if (!setupDone || disposed) throw new IllegalStateException("IAB helper is not set up.");
        Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : owned.values()) inv.addPurchase(p);
            if (querySkuDetails && moreSkus != null) {
                for (String sku : moreSkus) {
                    ProductInfo info = catalogue.get(sku);
                    if (info != null) inv.addProductInfo(info);
                }
            }
        }
        return inv;
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIapPurchaseFinishedListener listener, String extraData) {
        if (listener != null)
            listener.onIapPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnIapPurchaseFinishedListener {
        void onIapPurchaseFinished(IabResult result, Purchase purchase);
    }
}
