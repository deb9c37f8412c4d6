/*
 * Plain record of one in-app purchase; the constructor stores each argument unchanged in the
 * public field of the same name.
 */
package com.taltavik.riextensions.iap;

public class IapPurchase
{
	public String orderId;
	public String sku;
	public long purchaseTime;
	public int purchaseStatus;
	public String developerPayload;
	public String purchaseId;
	public String signature;
	/**
	 * Kept as a plain Object, so users must cast it back to whatever type was passed in.
	 */
	public Object originalPurchase;


	public IapPurchase(String orderId, String sku, long purchaseTime, int purchaseStatus, String developerPayload, String purchaseId, String signature, Object originalPurchase)
	{
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
		this.purchaseStatus = purchaseStatus;
		this.developerPayload = developerPayload;
		this.purchaseId = purchaseId;
		this.signature = signature;
		this.originalPurchase = originalPurchase;
	}


	@Override
	public String toString()
	{
		// developerPayload, signature and originalPurchase are left out of this text.
		return "IapPurchase [orderId=" + orderId + ", sku=" + sku + ", purchaseTime=" + purchaseTime
				+ ", purchaseStatus=" + purchaseStatus + ", purchaseId=" + purchaseId + "]";
	}
}
