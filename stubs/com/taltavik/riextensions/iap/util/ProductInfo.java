// Stand-in for the store's in-app billing service (client helper) (outside SDK, not available here).
package com.taltavik.riextensions.iap.util;

public class ProductInfo {
    private final String productId;
    private final String price;
    private final String currencyCode;
    private final String description;
    private final String name;

    public ProductInfo(String productId, String price, String currencyCode, String description, String name) {
        this.productId = productId;
        this.price = price;
        this.currencyCode = currencyCode;
        this.description = description;
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
