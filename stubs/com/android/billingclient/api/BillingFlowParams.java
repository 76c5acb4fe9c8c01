// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// what a purchase flow is asked to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    public String sku;
    public String skuType;
    public SkuDetails skuDetails;
    public String oldSku;
    public String accountId;
    public boolean vrPurchaseFlow;
    public int replaceSkusProrationMode;
}
