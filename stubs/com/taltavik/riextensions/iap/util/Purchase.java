// Stand-in for the store's in-app billing service (client helper) (outside SDK, not available here).
package com.taltavik.riextensions.iap.util;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final long purchaseTime;
    private final int purchaseStatus;
    private final String developerPayload;
    private final String purchaseId;
    private final String signature;
    private final String appId;

    public Purchase(String orderId, String productId, long purchaseTime, int purchaseStatus, String developerPayload, String purchaseId, String signature, String appId) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseStatus = purchaseStatus;
        this.developerPayload = developerPayload;
        this.purchaseId = purchaseId;
        this.signature = signature;
        this.appId = appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getSignature() {
        return signature;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "Purchase{productId=" + productId + ", orderId=" + orderId + "}";
    }
}
