package app.billing;

/**
 * Callbacks for the billing client setup.
 */
public interface BillingSetupListener {
    /**
     * Receives the result once billing client setup completes.
     */
    void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult);

    /**
     * Called when the connection to the billing service is lost.
     */
    void onBillingServiceDisconnected();
}
