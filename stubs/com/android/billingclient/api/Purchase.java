// Stand-in for Google Play Billing's Purchase.
package com.android.billingclient.api;

public class Purchase {
	private final String orderId;
	private final String sku;
	private final String purchaseToken;

	/**
	 * Takes the fields directly; the library's Purchase parses purchase JSON.
	 */
	Purchase(String orderId, String sku, String purchaseToken) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
