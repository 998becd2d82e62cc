package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the result of a purchases query.
 */
public interface PurchasesResponseListener {
    /**
     * Receives the query result together with the purchases it returned.
     */
    void onQueryPurchasesResponse(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases);
}
