// Stand-in for the billing library's acknowledge-purchase callback (see com.android.billingclient.api.BillingClient).
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
	void onAcknowledged(BillingResult result);
}
