// Stand-in for the Play billing library's BillingResult: just the response code
// (0 OK, 1 cancelled by the user, 7 item already owned).
package com.android.billingclient.api;

public final class BillingResult {
	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
