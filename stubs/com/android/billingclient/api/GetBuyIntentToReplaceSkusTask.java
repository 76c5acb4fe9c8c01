// Stand-in for the Play billing client (com.android.billingclient:billing 1.x), not a rebuild:
// the task getting a buy intent that replaces an old SKU; answers as GetBuyIntentTask.
package com.android.billingclient.api;

public class GetBuyIntentToReplaceSkusTask extends GetBuyIntentTask {
    public GetBuyIntentToReplaceSkusTask(BillingClientImpl client, BillingFlowParams params, String sku) {
        super(client, sku, params.skuType);
    }
}
