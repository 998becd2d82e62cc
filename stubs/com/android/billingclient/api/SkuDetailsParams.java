// Stand-in for the Play billing library's SkuDetailsParams: the product ids to list.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
	private final List<String> skusList;

	private SkuDetailsParams(List<String> skusList) {
		this.skusList = skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	List<String> getSkusList() {
		return skusList;
	}

	public static final class Builder {
		private List<String> skusList;

		private Builder() {
		}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = skusList;
			return this;
		}

		/** Only in-app products ("inapp") exist here; the type is not kept. */
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skusList);
		}
	}
}
