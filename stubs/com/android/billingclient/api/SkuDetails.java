// Stand-in for the Play billing library's SkuDetails: the product id of a listed in-app product.
package com.android.billingclient.api;

public final class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
