package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Receives the result of a SKU details query.
 */
public interface SkuDetailsResponseListener {

    /**
     * Receives the query result together with the returned SKU details.
     */
    void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
