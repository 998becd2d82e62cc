// Stand-in for the billing library's purchases-updated callback (see com.android.billingclient.api.BillingClient).
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseUpdateListener {
	/** purchases is null when the flow ends without a purchase (e.g. code 1, cancelled by the user). */
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
