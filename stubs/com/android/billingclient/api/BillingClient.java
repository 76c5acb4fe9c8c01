// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the client type; BillingClientImpl is the client, which connects and answers unpaid.
package com.android.billingclient.api;

public abstract class BillingClient {
    public abstract void startConnection(BillingClientStateListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);
}
