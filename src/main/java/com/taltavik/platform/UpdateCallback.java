/*
 * Notified by PurchaseHelper, on its worker thread, when the full game is owned.
 */
package com.taltavik.platform;

public interface UpdateCallback {
    public void onPurchaseComplete();
}
