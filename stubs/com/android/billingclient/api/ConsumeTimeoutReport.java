// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// tells the listener that consuming a purchase timed out (-3).
package com.android.billingclient.api;

public class ConsumeTimeoutReport implements Runnable {
    private final ConsumeResponseListener listener;
    private final String purchaseToken;

    public ConsumeTimeoutReport(BillingClientImpl client, ConsumeResponseListener listener, String purchaseToken) {
        this.listener = listener;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(-3, purchaseToken);
    }
}
