// Stand-in for the store's in-app billing service (client helper) (outside SDK, not available here).
package com.taltavik.riextensions.iap.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, ProductInfo> products = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public ProductInfo getProductInfo(String productId) {
        return products.get(productId);
    }

    public Purchase getPurchase(String productId) {
        return purchases.get(productId);
    }

    void addProductInfo(ProductInfo info) {
        products.put(info.getProductId(), info);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }
}
