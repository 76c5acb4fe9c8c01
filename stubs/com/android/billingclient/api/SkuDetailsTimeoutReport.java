// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// tells the listener that a SKU details query timed out (-3).
package com.android.billingclient.api;

public class SkuDetailsTimeoutReport implements Runnable {
    private final SkuDetailsResponseListener listener;

    public SkuDetailsTimeoutReport(BillingClientImpl client, SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(-3, null);
    }
}
