// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the task consuming a purchase. Only a purchase a test recorded is owned and consumed (0);
// any other token answers "item not owned" (8), on the main thread.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public class ConsumeTask implements Callable<Void> {
    private final BillingClientImpl client;
    private final String purchaseToken;
    private final ConsumeResponseListener listener;

    public ConsumeTask(BillingClientImpl client, String purchaseToken, ConsumeResponseListener listener) {
        this.client = client;
        this.purchaseToken = purchaseToken;
        this.listener = listener;
    }

    @Override
    public Void call() {
        int code = 8;
        for (Purchase purchase : BillingClientImpl.recordedPurchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken) && BillingClientImpl.recordedPurchases.remove(purchase)) {
                code = 0;
            }
        }
        final int responseCode = code;
        client.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
        return null;
    }
}
